package unnamed;

import java.io.InputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * XmlTagRewriter permite trocar nomes de tags e nomes e valores de atributos de um arquivo xml durante a leitura.
 * Quando usado com seus parâmetros padrões <br/>
 * irá deixar a tag praticamente no mesmo estado em que foi recebida. Para alterar o conteúdo das tags, classes que
 * extendam XmlTagRewriter basta fazer override dos métodos de transformação.
 */
public class XmlTagRewriter extends XmlReader {
  private final boolean lowerCase;

  /**
   * Cria o leitor sobre o stream informado.
   * @param input stream com o conteúdo xml
   * @param lowerCase se os nomes das tags no caminho devem ser convertidos para minúsculas
   */
  public XmlTagRewriter(InputStream input, boolean lowerCase) {
    super(input, lowerCase);
    this.lowerCase = lowerCase;
  }

  public XmlTagRewriter(Reader in, boolean lowerCase) {
    super(in, lowerCase);
    this.lowerCase = lowerCase;
  }

  public static String unquote(String s) {
    return XmlEntities.unquote(s);
  }

  /**
   * Pode ser usado para trocar o nome de um atributo.<br/><br/>
   *
   * @param tagName -> nome da tag
   * @param name -> nome do atributo
   * @return O novo nome do atributo
   */
  protected String transformAttributeName(String tagName, String name) {
    return name;
  }

  /**
   * Método usado para trocar o valor de alguma entrada retirando caracteres ou mesmo o seu conteúdo
   *
   * @param tagName -> nome da tag
   * @param name -> nome do atributo
   * @param value -> valor do atributo, com as aspas quando existirem
   * @return O novo valor que irá substituir o atual
   */
  protected String transformAttributeValue(String tagName, String name, String value) {
    return value;
  }

  /**
   * Chamado ao encontrar uma tag de abertura.
   *
   * @param tagName -> Nome atual da tag
   */
  protected void onStartTag(String tagName) {
  }

  /**
   * Chamado com os atributos de uma tag de abertura, na ordem em que aparecem.
   *
   * @param tagName
   * @param vals
   */
  protected void onTagAttributes(String tagName, HashMap vals) {
  }

  /**
   * Chamado ao encontrar uma tag de fechamento ou ao final de uma tag vazia.
   *
   * @param s nome da tag
   */
  protected void onEndTag(String s) {
  }

  /**
   * Método usado para transformar o nome de uma tag.
   *
   * @param s String com o nome da tag, exemplo: foreach
   * @return
   */
  protected String transformTagName(String s) {
    return s;
  }

  /**
   * Método sobrescrito para modificar informações a respeito das entradas dentro das tags
   *
   * @param tagName tag
   * @return
   */
  @Override
  protected String rewriteTag(String tagName) {
    // Rebuilds the markup from the scanned characters, passing the name, each attribute name and
    // each value through the hooks; with the default hooks the output equals the input.
    StringBuffer result = new StringBuffer( 100 );
    // Insertion-ordered, so onTagAttributes sees attributes in source order. A later put on the
    // same key keeps its first position, and a repeated attribute keeps only its last value.
    LinkedHashMap vals = new LinkedHashMap();
    String shortTag = "";
    boolean shortClose = tagName.endsWith("/>");
    int endName = XmlTools.indexOfNameEnd(tagName);
    // With no name end reported, everything between '<' and the closing '>' or "/>" is the name.
    // For example, "<br/>" gives the name "br" and the tail "/>".
    if (endName < 0) {
      if (shortClose) {
        tagName = tagName.substring(1, tagName.length() - 2).trim();
        shortTag = "/>";
      } else {
        tagName = tagName.substring(1, tagName.length() - 1).trim();
        shortTag = ">";
      }
    } else {
      // The tail keeps the attributes and the closing characters, which the loop below copies
      // through.
      shortTag = tagName.substring(endName);
      tagName = tagName.substring(1, endName).trim();
    }
    result.append("<");
    boolean endTag = false;
    if (tagName.startsWith("/")) {
      endTag = true;
      // Callbacks receive the transformed name, not the one in the source.
      tagName = transformTagName(tagName.substring(1));
      onEndTag(tagName);
      result.append("/" + tagName);
    } else {
      tagName = transformTagName(tagName);
      onStartTag(tagName);
      result.append( tagName );
    }
    char c;
    String attrName = "";
    boolean valueAttr = false;
    for (int i = 0, len = shortTag.length(); i < len;) {
      c = shortTag.charAt( i++ );
      // A quoted value runs to the matching quote. The hook sees it with its quotes, while vals
      // stores it unquoted.
      if( c == '\'' || c == '"' ){
        StringBuffer value = new StringBuffer(50);
        value.append(c);
        for (;i < shortTag.length();) {
          char c_ = shortTag.charAt(i++);
          value.append(c_);
          if(c_ == c) break;
        }
        String s = value.toString();
        s = transformAttributeValue( tagName.trim(), attrName.trim(), s );
        vals.put(attrName, unquote(s));
        result.append(s);
        valueAttr = false;
        continue;
      }
      if( valueAttr ){
        StringBuffer value = new StringBuffer(50);
        // An unquoted value ends at whitespace or '>', and that terminator is copied right after
        // it.
        for (;i < shortTag.length() && c != '>' && !Character.isWhitespace(c);) {
          value.append(c);
          c = shortTag.charAt( i++ );
        }
        String s = value.toString();
        s = transformAttributeValue( tagName.trim(), attrName.trim(), s );
        vals.put(attrName, s);
        result.append(s).append(c);
        valueAttr = false;
      } else if( c == '=' ){
        result.append(c );
        valueAttr = true;
      } else if (Character.isWhitespace(c)) {
        result.append(c);
      } else {
        StringBuffer part = null;
        for ( ; i < shortTag.length() && c != '=' && c != '>' && c != '/' && !Character.isWhitespace(c);) {
          if(part == null){
            part = new StringBuffer(50);
          }
          part.append(c);
          c = shortTag.charAt( i++ );
        }
        if( part != null ){
          attrName = part.toString();
          attrName = transformAttributeName( tagName.trim(), attrName );
          // A null entry marks an attribute with no value yet; a following value replaces it.
          vals.put(attrName, null);
          result.append(attrName);
        }
        if (c == '=') {
          // Steps back so the '=' is read again and switches to value mode on the next pass.
          i--;
        } else {
          result.append(c);
        }
      }
    }
    // End tags never report attributes. An empty-element tag reports its start, its attributes and
    // its end in this one call.
    if (!endTag) {
      onTagAttributes(tagName, vals);
    }
    if (shortClose) {
      onEndTag(tagName);
    }
    return result.toString();
  }
}
