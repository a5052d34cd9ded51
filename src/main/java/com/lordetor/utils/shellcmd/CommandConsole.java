/*
 * Dispatches text lines to commands registered under case-insensitive names. Names are upper-cased
 * on register, unregister and lookup, so "a" and "A" share one slot. processCommand splits a line
 * at its first space into a name and argument text, then passes both to the matching command.
 */
package com.lordetor.utils.shellcmd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommandConsole {
	/**
	 * Keys are upper-cased command names; values are their handlers.
	 */
	private Map<String, CmdLine> map = new HashMap<>();
	
	public void registerCommand(String cmdName, CmdLine cmd) throws Exception {
		if (map.containsKey(cmdName.toUpperCase())) {
			throw new Exception("Command name is already registered");
		}
		map.put(cmdName.toUpperCase(), cmd);	
	}
	
	public CmdLine unregisterCommand(String cmdName) throws Exception {
		return map.remove(cmdName.toUpperCase());
	}
	
	public void clear() throws Exception {
		map.clear();
	}
	
	public void processCommand(String option) throws Exception {
		if (option == null) return;
		if (option.equals("")) return;
		int spaceIndex = option.indexOf(' ');
		String name = option;
		String param = null;
		// A line that starts with a space has spaceIndex 0, so the whole line is looked up as the
		// name.
		if (spaceIndex > 0) {
			name = option.substring(0, spaceIndex);
			// "a x y" gives name "a" and param "x y"; with no space, param stays null.
			param = option.substring(spaceIndex).trim();
		}
		CmdLine cmd = map.get(name.toUpperCase());
		if (cmd == null) {
			throw new Exception("Invalid Command");
		} else {
			// The handler gets the name as typed, not upper-cased.
			cmd.invoke(name, param);
		}
	}
	
	public String[] getHelpStrings() {
		ArrayList<String> helpStrings = new ArrayList<>();
		// Help order follows HashMap iteration, not registration order.
		for (CmdLine cmd : map.values()) {
			helpStrings.add(cmd.getHelpString());
		}
		String[] result = new String[helpStrings.size()];
		helpStrings.toArray(result);
		return result;
	}
	
	public static void main(String [] args) throws Exception {
		CommandConsole cmdconsole = new CommandConsole();
		cmdconsole.registerCommand("a", new CmdLine() {
			
			@Override
			public String getHelpString() {
				return "a param1 param2";
			}
			
			@Override
			public void invoke(String name, String param) {
				System.out.println("a command here. param = " + param);
			}
		});
		cmdconsole.registerCommand("B", new CmdLine() {
			
			@Override
			public String getHelpString() {
				return "b param1 param2";
			}
			
			@Override
			public void invoke(String name, String param) {
				System.out.println("b command here. param = " + param);
			}
		});
		cmdconsole.processCommand("a fhflsdf jhaflsf");
		cmdconsole.processCommand("B");
		cmdconsole.clear();
	}
}
