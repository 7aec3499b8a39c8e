/*
 * Plain token record that defaults to index -1, empty text and no parts.
 */
package BrivaVex;

class TokenInfo {
  public int tokenIndex = -1;
  public String text = "";
  public String[] parts = new String[0];
}
