/*
 * XStream converter that stores a FloatMatrix as one child element with rows and cols attributes.
 * Its text body puts commas between values and semicolons between rows, and unmarshal parses that
 * body back into a matrix. Example: the 2x2 matrix [[1,2],[3,4]] is written as "1.0,2.0;3.0,4.0".
 */
package expander.io.converters;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import edu.tau.compbio.expression.ds.FloatMatrix;

import java.util.StringTokenizer;

public class FloatMatrixConverter implements Converter {
	public static final String DELIMITER_STR = ","; 
	public static final String ROWS_DELIMITER_STR = ";"; 
		
	public FloatMatrixConverter() {	
	}	
	
	public boolean canConvert(Class type) {		
		return type.equals(FloatMatrix.class);		
	}	
	
	public void marshal(
		Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		FloatMatrix matrix = (FloatMatrix) source;
		int rows = matrix.countRows();
		int cols = matrix.countCols();
		// An empty matrix writes no child element, so unmarshal later finds no children and
		// returns null.
		if (rows==0 || cols==0)
			return;
		// The initial capacity allows about ten characters per value; StringBuffer grows if more
		// are needed.
		StringBuffer outString = new StringBuffer(rows*cols*10);		
		for (int i=0; i<rows; i++) {
			float[] row_i = matrix.getDataRow(i);
			if (i>0)
				outString.append(ROWS_DELIMITER_STR);
			for (int j=0; j<cols; j++) {				
				if (j>0)
					outString.append(DELIMITER_STR);
				outString.append(Float.toString(row_i[j]));					
			}
		}
		writer.startNode(FloatMatrix.class.getName());
		writer.addAttribute("rows", Integer.toString(rows));
		writer.addAttribute("cols", Integer.toString(cols));		
		writer.setValue(outString.toString());
		writer.endNode();
	}	
	
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		if (!reader.hasMoreChildren())
			return null;
		reader.moveDown();
		try {
			String rowsStr = reader.getAttribute("rows");
			String colsStr = reader.getAttribute("cols");
			// Without both attributes, the method returns null.
			if (rowsStr!= null && colsStr!=null) {
				int rows = Integer.parseInt(rowsStr);
				int cols = Integer.parseInt(colsStr);
				FloatMatrix res = new FloatMatrix(rows, cols);				
				String value = reader.getValue();
				StringTokenizer strToken = 	new StringTokenizer(value, ROWS_DELIMITER_STR);
				// Missing rows or values leave those cells unset by this loop, and tokens beyond
				// rows or cols are ignored.
				for (int row=0; row<rows && strToken.hasMoreTokens(); row++) {
					String row_i = strToken.nextToken();
					StringTokenizer strToken_i = 
						new StringTokenizer(row_i, DELIMITER_STR);	
					for (int col=0; col<cols && strToken_i.hasMoreTokens(); col++) {
						String next = strToken_i.nextToken();
						// A malformed number throws; the catch below prints it and the method
						// returns null.
						float val = Float.parseFloat(next);
						res.setValue(val,row,col);
					}
				}	
				reader.moveUp();	
				return res;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
