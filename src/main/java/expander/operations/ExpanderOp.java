/*
 * Base for Expander operations: it holds the shared MainData, the Solution a subclass builds, a
 * cancel flag and optional hooks for file lookup, user confirmation and a progress dialog. operate
 * runs Algorithm.operate first. It then calls the subclass's doYourThing on the calling thread,
 * or, when a separate thread is requested and Constants.ALLOW_THREADING is set, starts an
 * OperationThread and notifies output listeners of start and finish. Temporary files are deleted
 * after doYourThing on both paths.
 */
package expander.operations;

import edu.tau.compbio.algorithm.Algorithm;
import edu.tau.compbio.events.AlgoOutputEvent;
import edu.tau.compbio.events.AlgoOutputListener;
import edu.tau.compbio.util.Flag;
import edu.tau.compbio.util.MessageConfirmator;
import edu.tau.compbio.util.ProgressListener;
import edu.tau.compbio.util.ProgressManager;

import expander.ds.MainData;
import expander.ds.Solution;
import expander.events.FileRequestListener;
import expander.util.Constants;

import java.util.ArrayList;

/**
 * A parent class for Expander operations.
 *
 */
public abstract class ExpanderOp extends Algorithm implements ProgressListener
{
	protected MainData store;
	
	/**
	 * May stay null; subclasses check it before asking for a path.
	 */
	protected FileRequestListener fileDetector;
	
	private boolean useSeperateThread = false;
	
	/**
	 * Written by OperationThread and read by operate after the thread is started.
	 */
	private boolean threadSuccessfull = false;
	
	private boolean threadFinished=false;
	
    private OperationThread thread;
    
    /**
     * Set by processCancelled; subclasses hand it to external-process handlers.
     */
    protected Flag cancelled = new Flag(false);
    
    protected Solution sol;
    
    protected MessageConfirmator msgMoover;
    
    private ProgressManager progMngr;
    
    public ExpanderOp(MainData inStore)
	{
		store = inStore;
	}
    
    public ExpanderOp(MainData inStore,boolean inUseSeperateThread)
   	{
    	useSeperateThread = inUseSeperateThread;
   		store = inStore;
   	}
	
    /**
	 * A method that does the actual operation. returns true if succseed,and false otherwise.
	 * 
	 */
	public abstract boolean doYourThing();
	
	public abstract String getName();
	
	public void setFileRequestListenr(FileRequestListener frl)
	{
		fileDetector=frl;
	}
	
	
	protected void defineInputConstraints()
	{
	}

	
	protected boolean extractInput()
	{
		return true;
	}

	/**
	 * Overrides the one in the Algorithm class to perform the Expander specific stuff.
	 */
	public boolean operate()
	{
		if (!super.operate())
			return false;
		
		String msg = "Running " + getName() + "...";
		System.out.println(msg);
		if (progMngr!=null)
			progMngr.setDlgTitle(msg);
		
		// The threaded path returns right after starting the worker and sending the start event.
		// It reports true only if the worker has already set threadFinished and threadSuccessfull
		// by then; otherwise completion arrives through the "Done!" event.
		if (useSeperateThread && Constants.ALLOW_THREADING)
		{
			thread = new OperationThread();
			
			thread.start();
			
			AlgoOutputEvent startOutput = new AlgoOutputEvent("Processing, please wait...");
            startOutput.setStarted(true);
            
            int numOfListeners= this.outStreamListeners.size();
            
            AlgoOutputListener listener_i;
            
            
            // Null listener entries are skipped.
            for (int i = 0; i < numOfListeners; i++) 
            {
            	listener_i=outStreamListeners.get(i);
            	if (listener_i!=null)
            		listener_i.onOutput(startOutput);
			}
            
            
		
            System.out.println("Finished operate");
      
            ArrayList<String> info = getInfo();
            
            for (String str : info)
            {
				System.out.println(str);
			}
            
            if (cancelled.getValue())
            	errMsg="Operation cancelled";
            			
			if (threadFinished && threadSuccessfull)
				return true;
			

			return false;
		}
		else
		{	
			// The synchronous path replaces a failure message with "Operation cancelled" when the
			// cancel flag is set.
			boolean res=doYourThing();
			
			if (!res && cancelled.getValue())
            	errMsg="Operation cancelled";
			
			deleteTmpFiles();
			return res;
		}
	}


	
	private class OperationThread extends Thread
	{
        public void run()
        {
            try
            {
            	// The result is stored in the outer field for operate to read.
            	threadSuccessfull = doYourThing();
            	
            	System.out.println("Thread successfull = "+threadSuccessfull);
            }
            
            catch (OutOfMemoryError oome)
            {
            	oome.printStackTrace();
            	errMsg = "Operation failed - not enough memory";
            }
            
            catch (Throwable t)
            {
            	t.printStackTrace();
            	errMsg = t.toString();
            }
            
            // Temporary files are deleted before the thread is marked finished and listeners get
            // "Done!".
            deleteTmpFiles();
            threadFinished = true;
            
            int numOfListeners= outStreamListeners.size();
            
            AlgoOutputEvent finishOutput = new AlgoOutputEvent("Done!");
            finishOutput.setFinished(true);
            
            AlgoOutputListener listener_i;
            
            for (int i = 0; i < numOfListeners; i++) 
            {
            	listener_i=outStreamListeners.get(i);
            	if (listener_i!=null)
            		listener_i.onOutput(finishOutput);
			}
            
            System.out.println("Run finished");
        }
    }


	public void setUseSeperateThread(boolean b)
	{
		useSeperateThread=b;
	}

	
	public void progressUpdated(float newProgress) {
		
	}
	
	public void processCancelled()
	{
		errMsg="Operation cancelled";
		cancelled.setValue(true);
	}

	public void titleUpdated(String newTitle) {
		
	}

	public void txtUpdated(String newTxt) {
		
	}
	
	public boolean doesUseSeperateThread()
	{
		return useSeperateThread;
	}
	
	public Solution getSolution()
	{
		return sol;
	}


	public void cancelEnabled(boolean flag) {
		
	}
	
	public void setMessageMoover(MessageConfirmator messageMoover)
	{
		msgMoover=messageMoover;
	}
	
	public void setProgMngr(ProgressManager progMngr)
	{
		this.progMngr = progMngr;
	}
	
	/**
	 * Output text is also shown as the progress dialog's title when a manager is set.
	 */
	protected void fireOutStreamText (String inText)
	{
		super.fireOutStreamText(inText);
		
		if (progMngr != null)
		{
			progMngr.setTitle(inText);
		}
	}
}
