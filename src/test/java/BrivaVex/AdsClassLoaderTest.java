/*
 * Checks AdsClassLoader.forPath: jars in one directory share a single loader whose URL list grows
 * with each new jar, and another directory gets a different loader. Using a jar holding a copy of
 * TokenInfo's class file, it checks that the loader defines TokenInfo itself ahead of its parent
 * and reuses that class, hands Cookie, absent from the jar, to the parent, and throws for unknown
 * names.
 */
package BrivaVex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdsClassLoaderTest {

  @TempDir Path dir;
  @TempDir Path other;

  @Test
  void oneChildFirstLoaderPerDirectory() throws Exception {
    // a jar holding a copy of BrivaVex.TokenInfo, which the parent loader has too
    String jar = dir.resolve("a.jar").toString();
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
         InputStream in = TokenInfo.class.getResourceAsStream("TokenInfo.class")) {
      out.putNextEntry(new ZipEntry("BrivaVex/TokenInfo.class"));
      in.transferTo(out);
    }
    AdsClassLoader loader = AdsClassLoader.forPath(jar);
    assertSame(loader, AdsClassLoader.forPath(jar));
    assertEquals(1, loader.getURLs().length);
    // b.jar is never created, yet forPath still returns the loader for its directory and adds it
    // as a second URL.
    assertSame(loader, AdsClassLoader.forPath(dir.resolve("b.jar").toString()));
    assertEquals(2, loader.getURLs().length);
    assertNotSame(loader, AdsClassLoader.forPath(other.resolve("a.jar").toString()));

    Class<?> fromJar = loader.loadClass("BrivaVex.TokenInfo");
    assertSame(loader, fromJar.getClassLoader());
    assertNotSame(TokenInfo.class, fromJar);
    assertSame(fromJar, loader.loadClass("BrivaVex.TokenInfo"));
    assertSame(Cookie.class, loader.loadClass("BrivaVex.Cookie"));
    assertThrows(ClassNotFoundException.class, () -> loader.loadClass("BrivaVex.NoSuchClass"));
  }
}
