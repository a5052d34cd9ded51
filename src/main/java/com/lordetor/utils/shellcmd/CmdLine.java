/*
 * Contract for a console command: runs with its argument text and describes its own usage.
 */
package com.lordetor.utils.shellcmd;

public interface CmdLine {
	public void invoke(String cmdName, String line) throws Exception;
	public String getHelpString();
}
