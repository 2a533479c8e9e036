/*
 * Fetches an organism's data zip and unpacks it into ./organisms. The zip's name comes from the
 * store's organism info. Its expected size comes from a dataSizes.txt listing at the same base
 * address, which is taken from the expander.orgDataUrl system property or a built-in default. An
 * existing zip is not downloaded again; otherwise URLHandler downloads it with the shared cancel
 * flag and output handler, and OutputUtilities unzips it beside itself.
 */
package expander.operations;

import edu.tau.compbio.util.AlgoOutputHandler;
import edu.tau.compbio.util.OutputUtilities;
import edu.tau.compbio.util.URLHandler;

import expander.ds.MainData;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * This class is used for downloading zip files containing organism data
 */
public class OrgDataDownloadOp extends ExpanderOp
{
///////// constants referring to input fields /////
public static final String ORG_NAME_INPUT = "Organism Name";
//////////////////////////////////////////////////
private String orgName;

public OrgDataDownloadOp(MainData inStore)
	{
	super(inStore,true);
	}


protected void defineInputConstraints()
	{
	super.defineInputConstraints();
	input.setStringParam(ORG_NAME_INPUT,1,1000,true);
	}


protected boolean extractInput()
	{
	if (!super.extractInput())
		return false; 
	
	orgName = input.getStrVal(ORG_NAME_INPUT);
	
	return true;
	}

   /**
    * Each listing line is a file name followed by its size, and the last matching line wins; the
    * result is -1 when no line matches or when reading or parsing throws, including on a blank
    * line, where the first nextToken throws.
    */
   private int getFileSize(String inSizesFileUrl, String inFileName)
   	{

	    try
	    	{
	        final URL url = new URL(inSizesFileUrl);
	        
	        int res = -1;
	        InputStream is = url.openStream();
	        BufferedReader br = new BufferedReader(new InputStreamReader(is));
	        String nextLine;
	        
	        while ((nextLine = br.readLine()) != null) 
	            {
         		StringTokenizer strToken = new StringTokenizer(nextLine);
         		String fileName = strToken.nextToken();
         		if (!fileName.equals(inFileName))
         			continue;
         		res = Integer.parseInt(strToken.nextToken());
	            }
	        br.close();
	        is.close();
	        
	        return res;
	    	}
	    catch (final Exception ex)
	    	{
	   	 ex.printStackTrace();
	    	}
	    	
	    return -1;
    	}
	
public boolean doYourThing()
	{
	AlgoOutputHandler outputHandler = new AlgoOutputHandler(outStreamListeners);
	
	//building the path of the data file
	String fileName = store.getOrgInfo(orgName).getDataFileName();
	
	String urlBaseDir = System.getProperty("expander.orgDataUrl", "http://data.example/ver6/organisms/");
	String dataSizesUrl = urlBaseDir + "dataSizes.txt";
	int fileSize = getFileSize(dataSizesUrl,fileName);
	String url = urlBaseDir + fileName;
	String orgsDirPath = "./organisms" + File.separator;
	String filePath = orgsDirPath + fileName;
	
	// Both paths are put in tempFileNames before work starts, and only the directory is taken out
	// again, after a successful unzip; a failed unzip leaves it listed, while the zip path stays
	// listed in every case.
	tempFileNames.add(filePath);

	
	outputHandler.fireOutStreamText("Downloading data from: " + url);
	
	File f = new File(filePath);
	if (!f.exists())
		{
		String msg = "Downloading data for " + orgName ;
		msg +=  " zip file size: " + fileSize;
		System.out.println(msg);
		if (!URLHandler.downloadFile(url,filePath,fileSize,cancelled,outputHandler))
			{
			// The cancel flag picks the message, so a user cancel is reported as such rather than
			// as a download failure.
			if (!cancelled.getValue())
				errMsg = "Failed downloading file from " + url;
			else
				errMsg = "Operation cancelled";
			return false;
			}
		}

	
	File zipFile = new File(filePath);
		
	if (!zipFile.exists())
		{
		// When the run was cancelled, errMsg is left as it was.
		if (!cancelled.getValue())
			errMsg = "Cannot fine file " + filePath;
		return false;
		}
	
	outputHandler.fireOutStreamText("Extracting data...");
	
	String newDirPath = orgsDirPath + orgName;
	
	tempFileNames.add(newDirPath);
	
	if (!OutputUtilities.unzip(zipFile,zipFile.getParentFile(),cancelled))
		{
		if (!cancelled.getValue())
			errMsg = "Failed unzipping " + filePath;
		return false;
		}
	
	tempFileNames.remove(newDirPath);
	
	return true;
	}



public String getName()
	{
	return "Organism Data Downlaod";
	}
}
