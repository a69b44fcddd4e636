package eft.utils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Reads the text that the native library writes into the caller's buffers.
 */
public class ArgenteaParser
{

  /**
   * The buffer's text without its NUL padding, trimmed.
   */
  public static String cleanString(char[] _chars)
  {
    // NULs are removed anywhere in the buffer, and an all-NUL buffer gives an empty string.
    return new String(_chars).replace("\0", "").trim();
  }

  /**
   * A yyyyMMdd date becomes dd/MM/yyyy; anything else is returned as it is.
   */
  public static String parseDate(String _date)
  {
    try
    {
      // Impossible dates such as 20281341 also fall back to the input.
      return LocalDate.parse(_date, DateTimeFormatter.BASIC_ISO_DATE).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }
    catch (Exception _e)
    {
      return _date;
    }
  }
}
