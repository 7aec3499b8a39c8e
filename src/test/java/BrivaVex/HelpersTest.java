/*
 * Unit tests for small helper types: cookie header parsing, equality and cloning; regex matching
 * with option flags and a stepping match scanner; a bounded int queue; a fixed-size byte buffer;
 * and per-element XML namespace bookkeeping. Each test builds its own objects, so no state passes
 * between tests.
 */
package BrivaVex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HelpersTest {

  @Test
  void cookieParse() throws Exception {
    // Attributes after the first name=value pair are read by name, and the Expires value keeps its
    // commas and spaces, so pairs are split on ';' and not on ','.
    Cookie c = Cookie.parse("sid=abc; Expires=Wed, 21 Oct 2026 07:28:00 GMT; Domain=example.test; Path=/app; Secure");
    assertEquals("sid", c.getName());
    assertEquals("abc", c.getValue());
    assertEquals("Wed, 21 Oct 2026 07:28:00 GMT", c.getExpires());
    assertEquals("example.test", c.getDomain());
    assertEquals("/app", c.getPath());
    assertTrue(c.isSecure());
    Cookie plain = Cookie.parse("a=b");
    assertEquals("b", plain.getValue());
    // A missing attribute reads back as an empty string, not null, while an empty header yields no
    // cookie at all.
    assertEquals("", plain.getDomain());
    assertFalse(plain.isSecure());
    assertNull(Cookie.parse(""));
  }

  @Test
  void cookieOwnNameIsNoAttributeAndValueKeepsEquals() {
    // A first pair whose name matches an attribute name is still the cookie's own name and value,
    // so it sets no flag or path; the value is split only at its first '=', and a trailing ';'
    // adds nothing.
    assertFalse(Cookie.parse("secure=1").isSecure());
    assertEquals("", Cookie.parse("path=x").getPath());
    assertEquals("a=b", Cookie.parse("tok=a=b;").getValue());
  }

  @Test
  void cookieEqualsAndClone() throws Exception {
    Cookie c = Cookie.parse("sid=abc; Domain=d; Path=/p");
    // Equality ignores the value and compares name, domain and path, with attribute names matched
    // regardless of case.
    assertEquals(c, Cookie.parse("sid=other; domain=d; PATH=/p"));
    assertNotEquals(c, Cookie.parse("sid=abc; Domain=d; Path=/q"));
    // clone gives a distinct object that is still equal and also carries the value.
    Cookie copy = (Cookie) c.clone();
    assertNotSame(c, copy);
    assertEquals(c, copy);
    assertEquals("abc", copy.getValue());
  }

  @Test
  void regexFlags() {
    // Without a flag '.' does not cross a newline; the asserts show flag 1 lets it do so, 2 lets
    // '^' match after a newline, 3 combines both, and 4 ignores case.
    assertFalse(new RegexPattern("a.b").matcher("a\nb").isFound());
    assertTrue(new RegexPattern("a.b", 1).matcher("a\nb").isFound());
    assertTrue(new RegexPattern("^b", 2).matcher("a\nb").isFound());
    assertTrue(new RegexPattern("^a.b$", 3).matcher("x\na\nb\ny").isFound());
    assertTrue(new RegexPattern("A", 4).matcher("a").isFound());
  }

  @Test
  void regexScanner() {
    // The scanner starts on the first match; advance moves to the next one and returns false past
    // the last, and reset returns to the first. group(0) is the whole match and group(n) is the
    // n-th capture.
    RegexScanner s = new RegexPattern("([a-z])(\\d)").matcher("a1 b2 c3");
    assertTrue(s.isFound());
    assertEquals("a", s.group(1));
    assertTrue(s.advance());
    assertEquals("b2", s.group(0));
    assertTrue(s.advance());
    assertEquals("3", s.group(2));
    assertFalse(s.advance());
    s.reset();
    assertTrue(s.isFound());
    assertEquals("a1", s.group(0));
    assertFalse(new RegexPattern("x").matcher("abc").isFound());
  }

  @Test
  void intQueue() {
    IntQueue q = new IntQueue();
    // An empty queue peeks -1, and removeValue returns 1 when nothing is removed.
    assertEquals(-1, q.peek());
    assertEquals(1, q.removeValue(5));
    q.setCapacity(2);
    // push returns 0 on success and 1 once size reaches the capacity, as with 7 here.
    assertEquals(0, q.push(5));
    assertEquals(0, q.push(6));
    assertTrue(q.isFull());
    assertEquals(1, q.push(7));
    // 6 sits behind 5, so it is not removed and size stays 2; removing 5 from the front then
    // returns 0 and leaves 6 at the head.
    assertEquals(1, q.removeValue(6));
    assertEquals(2, q.size());
    assertEquals(0, q.removeValue(5));
    assertEquals(6, q.peek());
    assertEquals(1, q.size());
    assertFalse(q.isFull());
  }

  @Test
  void intQueueGrowsPastDefaultCapacity() {
    IntQueue q = new IntQueue();
    // A capacity of 200 admits exactly 200 pushes and refuses the 201st.
    q.setCapacity(200);
    for (int i = 0; i < 200; i++) assertEquals(0, q.push(i));
    assertEquals(1, q.push(200));
  }

  @Test
  void boundedBuffer() throws Exception {
    // The capacity is 4 bytes; append copies len bytes starting at the offset, so ({9,1,2,3}, 1,
    // 3) stores 1, 2, 3 and moves the position to 3.
    BoundedBuffer b = new BoundedBuffer(4, null);
    b.append(new byte[] {9, 1, 2, 3}, 1, 3);
    assertEquals(3, b.getPosition());
    // Two more bytes would need 5 of 4, so append throws and leaves both position and contents
    // unchanged.
    Exception e = assertThrows(Exception.class, () -> b.append(new byte[] {4, 5}, 0, 2));
    assertEquals("Buffer size is not enough.", e.getMessage());
    assertEquals(3, b.getPosition());
    // getData returns the whole capacity, with the unwritten last byte still zero.
    assertArrayEquals(new byte[] {1, 2, 3, 0}, b.getData());
    b.append(new byte[] {4}, 0, 1);
    assertEquals(4, b.getPosition());
  }

  @Test
  void xmlElementState() {
    XmlElementState x = new XmlElementState();
    // Used namespaces act as a case-sensitive set: the repeated "urn:a" is kept once, "urn:A" is
    // kept separately, and removing the absent "urn:b" is ignored.
    x.addUsedNamespace("urn:a");
    x.addUsedNamespace("urn:a");
    x.addUsedNamespace("urn:A");
    assertEquals(2, x.getUsedCount());
    x.removeUsedNamespace("urn:a");
    x.removeUsedNamespace("urn:b");
    assertFalse(x.isNamespaceUsed("urn:a"));
    assertTrue(x.isNamespaceUsed("urn:A"));
    NameSet out = new NameSet();
    out.add("old");
    // copyUsedTo replaces the target's content rather than adding to it, so "old" is gone.
    x.copyUsedTo(out);
    assertEquals("[urn:A]", out.toString());
    x.setElementId(7);
    assertEquals("XmlElementId:7 UsedNS:[urn:A] EleNS:[]", x.toString());
    TextBuffer buf = new TextBuffer();
    // With EleNS empty the result is false, yet the buffer still receives the URI.
    assertFalse(x.containsNamespace("urn:A", buf));
    assertEquals("urn:A", buf.getText());
    NamespaceUtil util = new NamespaceUtil();
    x.copyNamespacesTo(util);
    assertTrue(util.elementNs.isEmpty() && util.declaredNs.isEmpty());
    // reset brings the element id back to -1 and empties both namespace sets.
    x.reset();
    assertEquals("XmlElementId:-1 UsedNS:[] EleNS:[]", x.toString());
  }
}
