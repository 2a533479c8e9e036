/*
 * Builds two-column map files for probe id conversion from annotation files, with input and output
 * paths fixed in code. main runs only service2.
 */
package expander;

import edu.tau.compbio.io.MapFileReader;
import edu.tau.compbio.io.MapFileWriter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;

public class Service {

	public static void main(String[] args) {
		
		service2();
		
		
	}
	
	/**
	 * Keeps only entries whose value contains "ENS" and cuts the value from that point up to the
	 * first " //". For example, "x ENSG1 // y" maps to "ENSG1".
	 */
	static void service1(){
		MapFileReader reader = new MapFileReader();
		Hashtable<String,String> conv = new Hashtable<String,String>();
		Hashtable<String,String> newConv = new Hashtable<String,String>();
		reader.readMapFile("C:/jdoe/work/AffyAnnotations/affy_strip1_to_genes_raw.txt", conv, null);
		Set<String> keys = conv.keySet();
		for(String key:keys){
			String val = conv.get(key);
			int ensInd = val.indexOf("ENS");
			if(ensInd<0){
				continue;
			}
			String ensStr = val.substring(ensInd);
			int endInd = ensStr.indexOf(" //");
			if(endInd>0){
				ensStr = ensStr.substring(0, endInd);
			}
			newConv.put(key, ensStr);
		}
		MapFileWriter writer = new MapFileWriter();
		writer.writeMapFile("C:/jdoe/work/AffyAnnotations/affy_strip1_to_ens.txt", newConv);
	}
	
	/**
	 * In each tab-separated line, the first field is the value and every later field is a key
	 * mapped to it. Reading stops at end of file or at the first empty line.
	 */
	static void service2(){
		String token = "\t";		
		Hashtable<String,String> conv = new Hashtable<String,String>();
		try{
			FileReader fis = new FileReader("C:/jdoe/work/users/fbgn_exons2affy1_overlaps.tsv");
			BufferedReader bfr = new BufferedReader(fis);
			String nextLine;
			String at_ = "at_";
			while((nextLine = bfr.readLine())!=null && !nextLine.equals("")){
				StringTokenizer strToken = new StringTokenizer(nextLine,token);
				String value = strToken.nextToken();
				while(strToken.hasMoreTokens()){
					String key = strToken.nextToken();
					if(key.isEmpty()){
						break;
					}
					// keep the probe id up to and including "at", dropping the trailing underscore part
					int pos = key.indexOf(at_);
					// For example, "1234_at_5" has "at_" at position 5, so the key becomes
					// "1234_at".
					if(pos>=0){
						key = key.substring(0, pos + 2);
					}
					// A key that appears on more than one line keeps the value from the last of
					// those lines.
					conv.put(key, value);
				}
			}
			bfr.close();
			fis.close();
			
			MapFileWriter writer = new MapFileWriter();
			writer.writeMapFile("C:/jdoe/work/users/affy2FB.txt", conv);
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
