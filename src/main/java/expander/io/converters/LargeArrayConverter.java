package expander.io.converters;

import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.lang.reflect.Array;

/*
 * Converter designed to output/read arrays in little more compact (and readable) 
 * form than default (standard "Java") representation of arrays provided by XStream 
 *
 */
public class LargeArrayConverter
         
implements Converter {

    /**
     * Delimiter char - default char in the list of array's elements
     */
    public static final char DELIMITER_CHAR = ',';
    /**
     * Default escape char
     */
    public static final char ESCAPE_CHAR = '\\';
    /**
     * Representation of "null"  in file
     */
    public static final String NULL_VAL = "null";
    /*
     * 
     * Definition of supported primitive numerical types and other types
     * =================================================================
     */

    /**
     * Java names of types of elements data
     */
    final static String[] TYPES = 
                           { 
    float.class.getName(),     
    Float.class.getName(),    
    int.class.getName(), 
    Integer.class.getName(),    
    long.class.getName(),     
    Long.class.getName(),    
    double.class.getName(),     
    Double.class.getName(),    
    short.class.getName(),     
    Short.class.getName(),      
    boolean.class.getName(),    
    Boolean.class.getName(),    
    String.class.getName()
                           };
    /**
     * Float type
     */
    final static int FLOAT_TYPE = 0;
    /**
     * Object type corresponding to Float type
     */
    final static int FLOAT_OBJ_TYPE = 1;
    /**
     * Int type
     */
    final static int INT_TYPE = 2;
    /**
     * Object type corresponding to Integer type
     */
    final static int INTEGER_OBJ_TYPE = 3;
    /**
     * Long type
     */
    final static int LONG_TYPE = 4;
    /**
     * Object type corresponding to Long type
     */
    final static int LONG_OBJ_TYPE = 5;
    /**
     * Double type
     */
    final static int DOUBLE_TYPE = 6;
    /**
     * Object type corresponding to Double type
     */
    final static int DOUBLE_OBJ_TYPE = 7;
    /**
     * Short type
     */
    final static int SHORT_TYPE = 8;
    /**
     * Object type corresponding to Short type
     */
    final static int SHORT_OBJ_TYPE = 9;
    /**
     * Boolean type
     */
    final static int BOOLEAN_TYPE = 10;
    /**
     * Object type corresponding to Boolean type
     */
    final static int BOOLEAN_OBJ_TYPE = 11;
    /**
     * Object type corresponding to String type
     */
    final static int STRING_OBJ_TYPE = 12;
      /*
       * 
       * XStream methods implementation for LargeArrayConverter
       * =======================================
       *  
       */
        
   
    //Com je kovertovat (array versus non-array type)?
  public boolean canConvert(Class type) {
    // Only the exact class of these 13 array types matches, so for instance an Object[] holding
    // Strings is not handled by this converter.
    if (type.equals(String[].class) || type.equals(float[].class) || type.equals(Float[].class)|| type.equals(int[].class) || type.equals(Integer[].class)
                                         || type.equals(long[].class) || type.equals(Long[].class)|| type.equals(short[].class)
                                         || type.equals(Short[].class)|| type.equals(double[].class)|| type.equals(Double[].class)
                                         || type.equals(boolean[].class)|| type.equals(Boolean[].class))
       return true;
    else
       return false;
  }

 
  protected String escapeString(String inStr) {
    if (inStr == null) {
        return null;
    }
    int length = inStr.length();
    // since we really expect escape chars very rare in input strings "2" should be enough
    StringBuffer resBuf = new StringBuffer(length*2);
    for (int p = 0; p < length; p++ ) {
        char pChar = inStr.charAt(p);
        // Only the escape and delimiter chars get a preceding escape char. For example, a,b\c
        // becomes a\,b\\c, so a delimiter inside an item is never read as a separator.
        if (pChar == ESCAPE_CHAR || pChar == DELIMITER_CHAR) {
            resBuf.append(ESCAPE_CHAR);
        }
        resBuf.append(pChar);
    }
    return resBuf.toString(); 
  }

  
  /* 
   * Writes the XML code for the array. Header is written in such a 
   * way that it can be well unmarshalled by this converter. The array 
   * is not output in the "standard" XStream manner, includes items separated
   * just by delimiter list considered as one string (as wrap for the original array).
   * To speed the process of incrementing character string buffer for output, 
   * initial length of the buffer is assumed as 16 characters per element. 
   */
  @Override
  public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
    int length = Array.getLength(source);
    // The buffer grows on its own if 16 chars per element is too little, so the factor only
    // affects speed.
    StringBuffer outString = new StringBuffer(length*16);
    Object item;
    String eItem;
    for (int i = 0; i < length; i++) {
       if (i > 0)  
          outString.append(DELIMITER_CHAR); 
       item = Array.get(source, i);   
       eItem = null;
       if (item != null) {
         eItem  = item.toString();
         eItem = escapeString(eItem);          
       }  
       // StringBuffer.append of a null String writes the four characters null, which is the
       // NULL_VAL marker that feedArray recognises.
       outString.append(eItem);
    }
    // The type and length attributes written here are what unmarshal uses to pick the array class
    // and to size the array before parsing.
    writer.startNode("LargeArray");
    // Never null here, because canConvert admits only the types that getElemTypeName recognises.
    String type = getElemTypeName(source);
    writer.addAttribute("type",type);
    writer.addAttribute("length", String.valueOf(length));
    writer.setValue(outString.toString());
    writer.endNode();
  }
   
   /* 
    *  This XML file is assumed tu be produced (written) by this converter. 
    *  To speed the process of incrementing the character string buffer 
    *  of the current item, its initial length is assumed as 100 characters.  
    */
  @Override
  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) { 
       Object array;
       int typeInd;
       String value;
       String type;
       int length;
       String lenStr,typeStr;
       //Is end of this subnode?
       if (reader.hasMoreChildren() == false)
          return null;
       // The array sits in a child node named LargeArray, as marshal writes it. A reader with no
       // child or no length attribute gives null instead of an array.
       reader.moveDown(); 
       //get length of array
       lenStr = reader.getAttribute("length");
       //any length?
       if (lenStr == null)
          return null;
       // A non-numeric length throws NumberFormatException, which is not wrapped in
       // ConversionException.
       length = Integer.parseInt(lenStr);
       //get specified type
       type = String.class.getName();
       typeStr = reader.getAttribute("type");
       // Without a type attribute the elements are read as Strings.
       if (typeStr != null)
           type = typeStr;   
       typeInd = getTypeInd(type);
       //Value from the appropriate string 
       int lArray = 0, p,lValue;char currChar;boolean afterEscape=false;
       value =  reader.getValue();
       lValue = value.length(); 
       // every item after the first one is preceded by a delimiter in the value
       if (length < 0 || length > lValue + 1)
          throw new ConversionException("Invalid array length: " + lenStr);
       //Create zero array
       array = createArrayByType(typeInd,length);
       //suppose initial size of item is not too small
       StringBuffer currItem = new StringBuffer(100);
       for (p = 0; p < lValue; p++) {
          currChar = value.charAt(p);    
          // The char after an escape char is taken literally, whether it is a delimiter, an escape
          // char or anything else.
          if (afterEscape) { 
             currItem.append(currChar); 
             afterEscape = false;
          } 
          else {
              if (currChar == ESCAPE_CHAR) {
                  afterEscape = true;               
              }
              else {                    
                  if (currChar == DELIMITER_CHAR)  {   // item has been closed
                      feedArray(currItem.toString(), lArray,array,typeInd);
                      lArray++;
                      // none item is available now
                      currItem.delete(0, currItem.length());
                  }
                  else
                      currItem.append(currChar);
              }
          } 
       }    
       // The last item has no delimiter after it, so it is stored here after the loop. With length
       // 0 the value is empty and there is no slot to fill.
       if (length > 0)  // don't fill the last item when none delimiter since the start
          feedArray(currItem.toString(),lArray,array,typeInd);     
       //Move up to next XML "node" of converted structure
       reader.moveUp();
       return array;  
    }
  
  /* insert a too big portion of strings into appropriate place in array
   * correctly resolve "null" substring correctly (if first occurs - replace by null value)
   * and print the stack trace when a value cannot be stored
   */
  private void feedArray(String inStrVal, int inPos, Object array,int inTypeInd) {
     try {      
        // Both a null element and a String element spelled "null" are written as the text null.
        // Reading gives null in object arrays and leaves 0 or false in primitive arrays.
        if (inStrVal.equals(NULL_VAL)) {
            if (array instanceof Object[]){
              (( Object[])array)[inPos] = null;   //any array of object types allow null items
            }
            //otherwise, fill no value (zero)
            return;  
        }
        switch (inTypeInd) {      
        case FLOAT_TYPE : 
                  (( float[])array)[inPos] = Float.parseFloat(inStrVal);
        break;
        case FLOAT_OBJ_TYPE :
                  (( Float[])array)[inPos] = Float.valueOf(inStrVal);                
        break;
        case INT_TYPE :
                  (( int[])array)[inPos] = Integer.parseInt(inStrVal);                
        break;
        case INTEGER_OBJ_TYPE :
                  (( Integer[])array)[inPos] = Integer.valueOf(inStrVal);                
        break;
        case LONG_TYPE :
                  (( long[])array)[inPos] = Long.parseLong(inStrVal);
        break;  
        case LONG_OBJ_TYPE :
                  (( Long[])array)[inPos] = Long.valueOf(inStrVal);                
        break;
        case DOUBLE_TYPE :
                  (( double[])array)[inPos] = Double.parseDouble(inStrVal);
        break;  
        case DOUBLE_OBJ_TYPE :
                  (( Double[])array)[inPos] = Double.valueOf(inStrVal);                
        break;   
        case SHORT_TYPE :
                  (( short[])array)[inPos] = Short.parseShort(inStrVal);
        break;    
        case SHORT_OBJ_TYPE :
                  (( Short[])array)[inPos] = Short.valueOf(inStrVal);                
        break;    
        // Any text other than "true" (ignoring case) gives false.
        case BOOLEAN_TYPE :
                  (( boolean[])array)[inPos] = Boolean.parseBoolean(inStrVal);
        break;   
        case BOOLEAN_OBJ_TYPE :
                  (( Boolean[])array)[inPos] = Boolean.valueOf(inStrVal);                
        break; 
        case STRING_OBJ_TYPE :
                  (( String[])array)[inPos] = inStrVal;                
        break;    
        default :
        break;
       }
     }
     catch (Exception e) {
          e.printStackTrace();
     }
  }    
  // Return index of elements's type mask given by the String name
  private int getTypeInd(String inTypeName) {
   // The returned index is a position in TYPES, so the order of TYPES must stay in step with the
   // *_TYPE constants and with the case labels in feedArray and createArrayByType. An unknown name
   // gives -1.
   for (int i = 0; i < TYPES.length; i++) {
     if (inTypeName.equals(TYPES[i]))
        return i;
   }
   return -1;
 }
// Dynamically creates array with given length and elements's type
 private Object createArrayByType(int inTypeInd,int inSize) {
     switch (inTypeInd) {      
     case FLOAT_TYPE : 
               return new float[inSize];
     case FLOAT_OBJ_TYPE :
               return new Float[inSize];             
     case INT_TYPE :
               return new int [inSize];                
     case INTEGER_OBJ_TYPE :
               return new Integer[inSize];           
     case LONG_TYPE :
               return new long[inSize];           
     case LONG_OBJ_TYPE :
               return new Long[inSize];               
     case DOUBLE_TYPE :
               return new double[inSize];
     case DOUBLE_OBJ_TYPE :
               return new Double[inSize];             
     case SHORT_TYPE :
               return new short[inSize];
     case SHORT_OBJ_TYPE :
               return new Short[inSize];              
     case BOOLEAN_TYPE :
               return new boolean[inSize];
     case BOOLEAN_OBJ_TYPE :
               return new Boolean[inSize];               
     case STRING_OBJ_TYPE :
               return new String[inSize];               
     // Reached for index -1. feedArray then has no matching case, so every element of the Object
     // array stays null.
     default :
            return new Object [inSize];
    } 
 }
//Return type of data of each element as String type
 private String getElemTypeName(Object source) {
     if (source instanceof float[])
        return TYPES[FLOAT_TYPE];
     else if (source instanceof Float[])
        return TYPES[FLOAT_OBJ_TYPE];
     else if (source instanceof int[])
        return TYPES[INT_TYPE];      
     else  if (source instanceof Integer[])
        return TYPES[INTEGER_OBJ_TYPE];
     else if (source instanceof long[])
        return TYPES[LONG_TYPE];        
     else  if (source instanceof Long[])
        return TYPES[LONG_OBJ_TYPE];
    else if (source instanceof short[])
       return TYPES[SHORT_TYPE];         
    else  if (source instanceof Short[])
       return TYPES[SHORT_OBJ_TYPE];
    else if (source instanceof double[])
       return TYPES[DOUBLE_TYPE];        
    else  if (source instanceof Double[])
       return TYPES[DOUBLE_OBJ_TYPE];
    else if (source instanceof boolean[])
       return TYPES[BOOLEAN_TYPE];        
    else  if (source instanceof Boolean[])
       return TYPES[BOOLEAN_OBJ_TYPE];
    else if (source instanceof String[])
       return TYPES[STRING_OBJ_TYPE];                    
    else
        return null; 
 }

 
}
