/*
 * Stand-in for the till's utility class elvisutils.LoadPropFromDb: reads the named properties
 * file from the working directory and applies it to a class's public static fields.
 */
package elvisutils;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;
import java.util.logging.Logger;

public class LoadPropFromDb {

  private final Properties properties = new Properties();

  /**
   * Answers whether the file could be read; the module and database are not used here.
   */
  public boolean LoadProproperties(String _fileName, String _module, Object _db, Logger _logger) {
    try (FileInputStream _in = new FileInputStream(_fileName)) {
      properties.load(_in);
      return true;
    } catch (IOException _e) {
      _logger.info("No properties read from " + _fileName + ": " + _e.getMessage());
      return false;
    }
  }

  /**
   * Sets each public static field whose name is a key, as String or int by the field's type.
   */
  public void applyProperties(Class<?> _class) {
    for (Field _field : _class.getFields()) {
      String _value = properties.getProperty(_field.getName());
      if (_value == null || !Modifier.isStatic(_field.getModifiers()))
        continue;
      try {
        if (_field.getType() == int.class)
          _field.setInt(null, Integer.parseInt(_value.trim()));
        else if (_field.getType() == String.class)
          _field.set(null, _value.trim());
      } catch (Exception _e) {
        BaseElvis.logger.logException(_e);
      }
    }
  }
}
