/*
 * Holds one printable receipt line, its text plus style flags for double height, double width,
 * bold, compressed and barcode, and offers static helpers that build lines padded to a fixed
 * column count. The getFormattedLine overloads all end in the array form, which aligns a single
 * value or spreads two values to the two edges. The pad helpers do the spacing, and
 * getFormattedAmount turns integer cents into comma-decimal text.
 */
package eft;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class BillingLine
{

  public boolean isBarcode()
  {
    return isBarcode;
  }



  public void setIsBarcode( boolean _isBarcode)
  {
    this.isBarcode = _isBarcode;
  }



  private String text;
  
  private boolean doubleHeight;
  private boolean doubleWidth;
  private boolean bold;
  private boolean compressed;
  /**
   * No constructor sets this, so it stays false unless setIsBarcode is called.
   */
  private boolean isBarcode;
  
  
  public String getText()
  {
    return text;
  }

  public void setText(String text)
  {
    this.text = text;
  }

  public boolean isDoubleHeight()
  {
    return doubleHeight;
  }

  public void setDoubleHeight(boolean doubleHeight)
  {
    this.doubleHeight = doubleHeight;
  }

  public boolean isDoubleWidth()
  {
    return doubleWidth;
  }

  public void setDoubleWidth(boolean doubleWidth)
  {
    this.doubleWidth = doubleWidth;
  }

  public boolean isBold()
  {
    return bold;
  }

  public void setBold(boolean bold)
  {
    this.bold = bold;
  }

  public boolean isCompressed()
  {
    return compressed;
  }

  public void setCompressed(boolean compressed)
  {
    this.compressed = compressed;
  }



  public BillingLine()
  {
    this.doubleHeight = false;
    this.doubleWidth = false;
    this.bold = false;
    this.compressed = false;
    this.text = "";
  }
  
  public BillingLine(String _text)
  {
    this.doubleHeight = false;
    this.doubleWidth = false;
    this.bold = false;
    this.compressed = false;
    this.text = _text;
  }
  
  public BillingLine(boolean doubleHeight, boolean doubleWidth, boolean bold, boolean compressed, String text)
  {
    this.doubleHeight = doubleHeight;
    this.doubleWidth = doubleWidth;
    this.bold = bold;
    this.compressed = compressed;
    this.text = text;
  }
  
  public static BillingLine getFormattedLine(int columns, String value)
  {
    return getFormattedLine(columns, new String[] {value}, "left");
  }
  
  public static BillingLine getFormattedLine(int columns, String value, String align)
  {
    return getFormattedLine(columns, new String[] {value}, align);
  }
  
  public static BillingLine getFormattedLine(int columns, String[] values)
  {
    // Passes a null alignment, which the array form reads only when there is exactly one value.
    return getFormattedLine(columns, values, null);
  }
  
  public static BillingLine getFormattedLine(int columns, String[] values, String align)
  {

    String formattedLine = "";
    
    // Alignment applies only to a single value; any count other than one or two yields a line with
    // empty text.
    if (values.length == 1)
    {
      if (values[0] == null)
        values[0] = "";
      
      // An alignment other than center, left or right leaves the text empty.
      if (align.equals("center"))
        formattedLine = center(values[0], columns, " ");
      
      if (align.equals("left"))
        formattedLine = rightPad(values[0], columns, " ");
      
      if (align.equals("right"))
        formattedLine = leftPad(values[0], columns, " ");
    }
    
    if (values.length == 2)
    {
      if (values[0] == null)
        values[0] = "";
      
      if (values[1] == null)
        values[1] = "";
      
      String leftText = values[0];
      String rightText = values[1];
      
      formattedLine += leftText;
      // The right text fills what is left. With 42 columns and "PIN:" the pad width is 38, so the
      // value ends flush at column 42. If the left text is 42 or longer, the width is zero or
      // negative and the right text follows with no gap.
      int padAmount = columns - formattedLine.length();

      formattedLine += leftPad(rightText, padAmount, " ");
    }
    
    return new BillingLine(formattedLine);
  }
  
  public static String getFormattedAmount(int amt)
  {
    // amt is in cents: 12345 becomes 123.45 and formats as "123,45". The pattern has no grouping,
    // so the '.' grouping separator never appears.
    Number value = (double) amt / 100;

    DecimalFormat df = new DecimalFormat("0.00");
    DecimalFormatSymbols dfs = new DecimalFormatSymbols();
    dfs.setCurrencySymbol("");
    dfs.setGroupingSeparator('.');
    dfs.setDecimalSeparator(',');
    df.setDecimalFormatSymbols(dfs);

    return df.format(value);
  }
  
  public static String center(String s, int size, String pad) {
    // Null, and text already at or past size, come back unchanged and are never cut.
    if (s == null || size <= s.length())
      return s;

    StringBuilder sb = new StringBuilder(size);
    // Odd slack goes to the right: "abc" in 10 columns gets 3 pads before and 4 after.
    for (int i = 0; i < (size - s.length()) / 2; i++) {
      sb.append(pad);
    }
    sb.append(s);
    while (sb.length() < size) {
      sb.append(pad);
    }
    return sb.toString();
  }
  
  public static String leftPad(String s, int length, String pad)
  {
    // Text at least as long as length is returned as is; otherwise pads go in front, e.g. "7" to
    // width 3 gives "  7".
    if (s.length() >= length)
      return s;
    
    StringBuilder sb = new StringBuilder();
    
    while (sb.length() < length - s.length())
    {
      sb.append(pad);
    }
    
    sb.append(s);
    
    return sb.toString();
  }
  
  public static String rightPad(String s, int size, String pad) {
    // Appends pads until size is reached; text already longer is left untouched.
    StringBuilder sb = new StringBuilder(s);
    while (sb.length() < size) {
      sb.append(pad);
    }
    return sb.toString();
  }

}
