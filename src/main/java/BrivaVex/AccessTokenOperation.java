package BrivaVex;

/**
 * GetOAuthAccessToken: the tokens OAuthRequestListener obtains, handed to the procedure as a row.
 */
public class AccessTokenOperation extends OAuthRequestListener {
}
