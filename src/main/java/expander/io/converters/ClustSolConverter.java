/*
 * XStream converter for ClusteringSol that writes and reads through the converter registered for
 * GeneralSolution. After reading, it renames leading clusters whose name is null or the old
 * placeholder text to Cluster_ followed by their one-based index. Renaming stops at the first
 * cluster with any other name.
 */
package expander.io.converters;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.ConverterLookup;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import expander.ds.ClusteringSol;
import expander.ds.GeneralSolution;
import expander.ds.ProbeCluster;

/**
 * Used to convert clustering solution objects.
 * Mainly used to rename clusters that were saved under the previous
 * naming convention (no name, or a generic name) to "Cluster_<index>".
 *
 */
public class ClustSolConverter implements Converter {

	private Converter defaultConverter;
	
	public ClustSolConverter(ConverterLookup inConLookup) {
		// Looked up once at construction, so later marshal and unmarshal calls use whatever the
		// lookup returned at that moment.
		defaultConverter = inConLookup.lookupConverterForType(GeneralSolution.class);
	}	
	
	public boolean canConvert(Class type) {		

		return type.equals(ClusteringSol.class);		
	}	
	
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		defaultConverter.marshal(source, writer, context);		
	}	
		
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		ClusteringSol res = (ClusteringSol) defaultConverter.unmarshal(reader, context);
		String prevVerClustNameContent = "Cluster Expression Values";
		int numOfClust = res.countSets();
		for (int i=0; i<numOfClust; i++) {
			ProbeCluster clust = res.getClust(i);
			String name_i = clust.getName();
			// Example: names [null, "Cluster Expression Values", "A", null] become Cluster_1 and
			// Cluster_2, then the loop stops at "A" and the fourth name stays null.
			if (name_i==null || name_i.equals(prevVerClustNameContent)) 
				clust.setName("Cluster_"+(i+1));
			else break;
		}
		return res;
	}	
}
