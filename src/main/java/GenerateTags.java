/**
 * Builds an indented XML-like block: an outer element named sTagName wrapping one child element
 * per property name, each on its own line. generateTag first fills the prefix and suffix arrays,
 * the opening and closing tags, from the names, then appends an indent, prefix, value and suffix
 * for each index whose value is non-null; null values are dropped. A nonzero iColumnData entry
 * wraps that value in a CDATA section, and values are inserted unescaped. sValue and iColumnData
 * must be at least as long as sPropertyName. For example, names {"a"}, values {"x"}, data {1} and
 * tag "t" give "\t<t>\n\t   <a><![CDATA[x]]></a>\n\t</t>\n".
 */
public class GenerateTags
{
  String[] prefix;
  String[] suffix;
  private static final String sCdataStart = "<![CDATA[";
  private static final String sCdataEnd = "]]>";
  private static final String prefixStart = new String("<");
  private static final String preSufEnd = new String(">");
  private static final String suffixStart = new String("</");


  private void generatePrefix(String[] sPropertyName, int[] iColumnData)
  {
    // <tagName>
    prefix = new String[sPropertyName.length];
    for(int i=0; i < sPropertyName.length; i++)
    {
      StringBuffer sbPrefix = new StringBuffer();

      sbPrefix.append(prefixStart).append(sPropertyName[i]).append(preSufEnd);
      if ((iColumnData != null) && (iColumnData[i] != 0))
      {
        sbPrefix.append(sCdataStart);
      }

      prefix[i] = sbPrefix.toString();
    }
  }


  private void generateSuffix(String[] sPropertyName, int[] iColumnData)
  {
    // </tagName>
    suffix = new String[sPropertyName.length];
    for(int i=0; i< sPropertyName.length; i++)
    {
      StringBuffer sbSuffix = new StringBuffer();
      if ((iColumnData != null) && (iColumnData[i] != 0))
      {
        sbSuffix.append(sCdataEnd);
      }

      sbSuffix.append(suffixStart).append(sPropertyName[i]).append(preSufEnd).
                                                                append("\n");
      suffix[i] = sbSuffix.toString();
    }
  }

  public String generateTag(String[] sPropertyName, String[] sValue,
                            int[] iColumnData, String sTagName)
  {
    // <tagName>
    // [indent]<item name>[<![CDATA[]value[]]>]</item name>
    // </tagName>

    StringBuffer sbReturn = new StringBuffer();
    generatePrefix(sPropertyName, iColumnData);
    generateSuffix(sPropertyName, iColumnData);

    // <tagName>
    sbReturn.append(headerPrefix(sTagName));

    for(int i=0; i < sPropertyName.length; i++)
    {
      if ( sValue[i] != null)
      {
        sbReturn.append("\t   ").append(prefix[i]).append(sValue[i]).
                                                       append(suffix[i]);
      }
    }

    sbReturn.append(headerSuffix(sTagName));

    return sbReturn.toString();
  }


  private String headerPrefix(String sTagName)
  {
    StringBuffer sbHead = new StringBuffer();

    // <tagName>
    sbHead.append("\t").append(prefixStart).append(sTagName).append(preSufEnd).
          append("\n");
    return sbHead.toString();
  }

  private String headerSuffix(String sTagName)
  {
    StringBuffer sbTail = new StringBuffer();

    // </tagName>
    sbTail.append("\t").append(suffixStart).append(sTagName).append(preSufEnd).
          append("\n");
    return sbTail.toString();
  }
}
