/*
 * Constructing EFTArgentea reads eft.properties from the working directory into
 * EFTArgenteaConfig's static fields, and keys the file lacks keep their defaults.
 */
package eft;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class SettingsTest {

  @Test
  void eftPropertiesReplaceTheDefaults() throws Exception {
    Path _file = Path.of("eft.properties");
    Files.deleteIfExists(_file);
    new EFTArgentea();
    assertEquals("YOUR_RUPP", EFTArgenteaConfig.RUPP);
    assertEquals(40001, EFTArgenteaConfig.PORT_POS);

    Files.writeString(_file, "RUPP=12345678\nPORT_POS=40100\n");
    try {
      new EFTArgentea();
      assertEquals("12345678", EFTArgenteaConfig.RUPP);
      assertEquals(40100, EFTArgenteaConfig.PORT_POS);
      assertEquals("YOUR_RUPP_GIFT", EFTArgenteaConfig.RUPP_GIFT);
    } finally {
      Files.delete(_file);
      EFTArgenteaConfig.RUPP = "YOUR_RUPP";
      EFTArgenteaConfig.PORT_POS = 40001;
    }
  }
}
