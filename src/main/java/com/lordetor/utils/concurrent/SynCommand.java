package com.lordetor.utils.concurrent;

/**the command for waiting
 * 
 */
public class SynCommand implements Command {
	/**
	 * Wraps a command so another thread can wait for it with get.
	 */
	protected final Command command;
	private final Object lock = new Object();
	private volatile boolean done=false;
	public void invoke(CommandProcessing context) throws Exception {
		try{			
			// A cancelled command is skipped but still marked done, so waiters wake.
			if(!cancel) command.invoke(context);
		}catch(Exception e) {
			throw e;			
		}
		finally{
			// done is set in finally, so get returns even when the command throws.
			synchronized(lock) {
				done = true;
				lock.notifyAll();
			}
		}
	}
	
	@Override
	public int hashCode() {		
		return command.hashCode();
	}
	
	@Override
	public String toString() {		
		return command.toString();
	}
	public SynCommand(Command command) {
		this.command = command;
	}
	private volatile boolean cancel = false;
	/**
	 * @return the cancel
	 */
	public final boolean isCancel() {
		return cancel;
	}

	/**cancel if command has not finished yet
	 * @return true if cancel flag was set. false means command has already finished, will not cancel
	 */
	public final synchronized boolean cancel() {
		// Cancelling while the command runs still returns true; the running command finishes
		// anyway.
		synchronized(lock) {		
			if(done) {
				return false;
			}
			cancel = true;
			lock.notifyAll();
		}	
		return true;
	}
	/**waiting until command is done or cancelled
	 * @return
	 */
	public final Command get() {
		synchronized(lock) {
			while(!done && !cancel) {				
				try {
					lock.wait();
				} catch (InterruptedException e) {
					// Keeps the interrupt flag and returns the command without waiting further.
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		return command;
	}
	/**@return true if command has been processed
	 */	
	public final boolean isDone() {
		return done;
	}


}
