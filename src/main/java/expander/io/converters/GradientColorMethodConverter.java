/*
 * XStream converter that writes a GradientColorMethod as the toString text of a child element and
 * reads it back. It reads either a child element or the element's own text. A number is resolved
 * through getByNumber and any other text through valueOf.
 */
package expander.io.converters;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import edu.tau.compbio.gui.display.expTable.GradientColorMethod;

public class GradientColorMethodConverter implements Converter {	
	
	public GradientColorMethodConverter() {
	}	
	
	public boolean canConvert(Class type) {		
		return type.equals(GradientColorMethod.class);	
	}	
	
	public void marshal(
		Object source, HierarchicalStreamWriter writer, MarshallingContext context) {				
		writer.startNode(GradientColorMethod.class.getName());
		writer.setValue(source.toString());
		writer.endNode();
	}	
	
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		try {			
			// The value sits in the child node that marshal writes; an older session holds it as
			// the element's own text.
			boolean nested = reader.hasMoreChildren();
			if (nested) reader.moveDown();
			String value = reader.getValue();
			if (nested) reader.moveUp();
			// Text that is not an integer falls through to valueOf. If that throws too, the outer
			// catch prints the error and returns null.
			try {
				int val = Integer.parseInt(value);
				return GradientColorMethod.getByNumber(val);
			} catch (NumberFormatException e) {
				// we are reading an old version...
				return GradientColorMethod.valueOf(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
