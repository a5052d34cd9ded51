/*
 * Skeleton for an interactive console application. mainHelper configures log4j, opens System.in
 * and runs go, which calls start, reads commands until getOptions returns false, then calls stop;
 * after that mainHelper always calls System.exit(0). start sets INITIALIZING, runs init (shutdown
 * hook, reloadConfig, command registration) and then sets RUNNING. Each typed line goes through
 * the CommandConsole, and QUIT ends the loop by throwing ApplicationExitException. Subclasses
 * extend it by overriding init, registerCommandLines, showStatus, onTimer and exit.
 */
package com.lordetor.utils.serviceman;

import com.lordetor.utils.DateTimeUtil;
import com.lordetor.utils.debug.DebugUtil;
import com.lordetor.utils.debug.MonitorUtil;
import com.lordetor.utils.shellcmd.CmdLine;
import com.lordetor.utils.shellcmd.CommandConsole;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.xml.DOMConfigurator;

public class ApplicationBase {

	/**
	 * Static and set only by mainHelper; getOptions reads from it, so the command loop works only
	 * when it is entered through mainHelper.
	 */
	protected static BufferedReader keyboard = null;
	protected Log logger = LogFactory.getLog(getClass());

	private CommandConsole shell = new CommandConsole();
	private MonitorUtil.AppState state = MonitorUtil.AppState.NOT_INIT;
	private Timer timer;

	/**
	 * Replays a file of console commands OVERLOADTEST_COUNT times on its own thread. Lines of
	 * three characters or fewer are skipped, each executed command is followed by a 100 ms pause,
	 * and exceptions from commands are swallowed.
	 */
	class DoOverload implements Runnable {
		private String filename;

		public DoOverload(String fname) {
			filename = fname;
		}

		@Override
		public void run() {
			String scmd;
			BufferedReader in = null;

			if (logger.isInfoEnabled()) logger.info("DoOverload.run(): begin ...");

			// Post-decrement: a count of 3 gives three passes over the file and leaves the count
			// at -1.
			while (DebugUtil.OVERLOADTEST_COUNT-- > 0) {
				try {
					in = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
					try {
						for (;;) {
							// At end of file readLine returns null and trim throws
							// NullPointerException; the handler below closes the file and the next
							// pass starts.
							scmd = in.readLine().trim();
							// Checked on every line, so "overload off" stops a replay in the
							// middle of a file.
							if (DebugUtil.DATA_FOR_OVERLOADTEST == true) {
								try {
									if (scmd.length() > 3) {
										processCommand(scmd);
										Thread.sleep(100);
									}
								} catch (Exception e) {

								}

							} else {
								in.close();
								if (logger.isInfoEnabled()) logger.info("DoOverload.run(): end!");
								return;
							}
						}
					} catch (IOException e) {
						System.out.println(e);
						try {
							in.close();
						} catch (IOException ex) {

						}
					} catch (NullPointerException e) {
						try {
							in.close();
						} catch (IOException ex) {

						}
					}
				} catch (FileNotFoundException e) {
					System.out.println(e.getMessage());
					if (logger.isInfoEnabled()) logger.info("DoOverload.run(): end!");
					return;
				}
			}
			if (logger.isInfoEnabled()) logger.info("DoOverload.run(): end!");
		}
	}

	/**
	 * Runs on the timer thread created by setTimer; by default it prints the current time.
	 */
	protected void onTimer() {
		try {
			System.out.println(getClass().getSimpleName() + ": Current Time is "
					+ DateTimeUtil.formatDate(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss"));
		} catch (NullPointerException npex) {
			npex.printStackTrace();
		} catch (IllegalArgumentException iaex) {
			iaex.printStackTrace();
		}
	}
	
	/**
	 * If init throws, the state stays INITIALIZING and the exception reaches go and then
	 * mainHelper.
	 */
	public void start() throws Exception {
		if (state == MonitorUtil.AppState.RUNNING)
			throw new ServiceException("App already running!!!");
		
		if (logger.isInfoEnabled())
			logger.info("ApplicationBase.start(): call init ....");

		setState(MonitorUtil.AppState.INITIALIZING);

		if (logger.isInfoEnabled())
			logger.info("ApplicationBase.start():Init Application ...");

		// call initialize to init parameter
		init();

		setState(MonitorUtil.AppState.RUNNING);
		
		if (logger.isInfoEnabled())
			logger.info("ApplicationBase.start():enter loop get user options ...");
	}
	
	/**
	 * exit is called only when the application had left NOT_INIT.
	 */
	public void stop() {
		MonitorUtil.AppState oldState = state;

		if (logger.isInfoEnabled())
			logger.info("ApplicationBase.stop():call exit ....");

		setState(MonitorUtil.AppState.EXITING);

		if (oldState != MonitorUtil.AppState.NOT_INIT) {
			exit();
		}

		setState(MonitorUtil.AppState.EXITED);

		if (logger.isInfoEnabled())
			logger.info("ApplicationBase.stop(): leave ....");
	}
	
	/**
	 * If start throws, stop is never called.
	 */
	private int go() throws Exception {
		start();
				
		while (getOptions()==true);		

		stop();
		
		return 0;
	}

	protected void setState(MonitorUtil.AppState state) {
		this.state = state;
	}

	/**
	 * Any earlier timer is cancelled first. The first tick fires after 1000 ms, then every delay
	 * ms; a schedule failure such as a non-positive delay is only printed, and true is returned
	 * anyway.
	 */
	protected final boolean setTimer(long delay) {
		if (null != timer) {
			try {
				timer.cancel();
			} catch (Exception ex) {
			}
		}

		timer = new Timer(this.getClass().getSimpleName());

		try {
			timer.schedule(new TimerTask() {
				public void run() {
					onTimer();
				}
			}, 1000, delay);
		} catch (Exception ex) {
			DebugUtil.printStackTrace(this, ex);
		}

		return true;
	}

	protected final boolean killTimer() {
		if (null != timer)
			timer.cancel();
		timer = null;
		return true;
	}

	/**
	 * The shutdown hook also calls exit, so exit can run twice: once from stop and again when
	 * mainHelper calls System.exit.
	 */
	protected int init() throws Exception {
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ApplicationBase.this.exit();
				} catch (Exception ex) {
				}
			}
		}));

		reloadConfig();

		shell.clear();
		registerCommandLines(shell);

		return 0;
	}

	/**
	 * An exception from any registration skips all the ones after it; for example, a failure on
	 * "help" leaves trace, status and overload unregistered.
	 */
	protected void registerCommandLines(CommandConsole cmdconsole) {
		try {
			cmdconsole.registerCommand("QUIT", new QuitCmdLine());
			cmdconsole.registerCommand("help", new HelpCmdLine());
			cmdconsole.registerCommand("trace", new TraceCmdLine());

			cmdconsole.registerCommand("status", new StatusCmdLine());

			cmdconsole.registerCommand("overload", new OverloadCmdLine());

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Ends the console loop, because getOptions returns false for ApplicationExitException.
	 */
	class QuitCmdLine implements CmdLine {
		@Override
		public String getHelpString() {
			return "QUIT - Exit Application";
		}

		@Override
		public void invoke(String cmdName, String cmdLine) throws Exception {
			throw new ApplicationExitException("exit");
		}
	}

	class HelpCmdLine implements CmdLine {
		@Override
		public String getHelpString() {
			return "help - Show Help";
		}

		@Override
		public void invoke(String cmdName, String cmdLine) {
			printHelp();
		}
	}

	class TraceCmdLine implements CmdLine {
		@Override
		public String getHelpString() {
			return "trace <on/off> - Show Help";
		}

		@Override
		public void invoke(String cmdName, String cmdLine) {
			// With no argument (null) the current trace flag is shown; otherwise only "on" and
			// "off", in any case, are accepted.
			if (cmdLine == null) {
				DebugUtil.show("TRACE ENABLED =  " + DebugUtil.PRINT_STACKTRACE_ENABLED);
			} else if (cmdLine.equalsIgnoreCase("on"))
				DebugUtil.PRINT_STACKTRACE_ENABLED = true;
			else if (cmdLine.equalsIgnoreCase("off"))
				DebugUtil.PRINT_STACKTRACE_ENABLED = false;
			else {
				DebugUtil.show("Invalid arguments");
			}
		}
	}

	class StatusCmdLine implements CmdLine {
		@Override
		public String getHelpString() {
			return "status [detail]: show Application status";
		}

		@Override
		public void invoke(String cmdName, String cmdLine) {
			if (cmdLine == null) {
				ApplicationBase.this.showStatus(false);
			} else if (cmdLine.equalsIgnoreCase("detail"))
				ApplicationBase.this.showStatus(true);
			else {
				DebugUtil.show("Invalid arguments");
			}
		}
	}

	/**
	 * "on [count]" enables overload mode and sets the repeat count, "off" disables it, and a
	 * single other word is taken as a command file to replay.
	 */
	class OverloadCmdLine implements CmdLine {
		@Override
		public String getHelpString() {
			return "overload <off|on [<count>]|<filename>>";
		}

		@Override
		public void invoke(String cmdName, String cmdLine) {
			String[] cmd;
			if (cmdLine == null) {
				DebugUtil.show("Invalid Parameters");
				return;
			}

			cmd = cmdLine.split(" ");
			if ((cmd.length == 1 || cmd.length == 2) && (cmd[0].equalsIgnoreCase("on") == true)) {
				DebugUtil.DATA_FOR_OVERLOADTEST = true;
				if (cmd.length == 2)
					try {
						// A count that will not parse keeps the previous value; "on 0" or a
						// negative value is raised to 1 below.
						DebugUtil.OVERLOADTEST_COUNT = Integer.parseInt(cmd[1]);
					} catch (Exception ex) {
					}
				if (DebugUtil.OVERLOADTEST_COUNT < 1)
					DebugUtil.OVERLOADTEST_COUNT = 1;
				DebugUtil.show("DATA_FOR_OVERLOADTEST is set to TRUE, DebugUtil.OVERLOADTEST_COUNT is set to "
						+ DebugUtil.OVERLOADTEST_COUNT);
				return;
			} else if (cmd.length == 1) {
				if (cmd[0].equalsIgnoreCase("off") == true) {
					DebugUtil.DATA_FOR_OVERLOADTEST = false;
					DebugUtil.show("DATA_FOR_OVERLOADTEST is set to FALSE");
					return;
				}

				// A replay starts only after "overload on"; any two-word form other than "on
				// <count>" does nothing.
				if (DebugUtil.DATA_FOR_OVERLOADTEST == false) {
					DebugUtil.show("overload must be set to ON before!!!");
					return;
				}

				DebugUtil.show("ApplicationBase.processCommand(): fork a thread to serve command ....");

				new Thread(new DoOverload(cmd[0])).start();
			}
		}
	}

	public void reloadConfig() {
	}

	/**
	 * Maps a numeric string to an index in [0, count); for example, "12345" with count 4 gives 1.
	 * A null or empty string uses the current time modulo count, and a non-numeric string gives 0.
	 * count must be positive, or the final modulo throws ArithmeticException.
	 */
	protected int getIndexFromMsisdn(String msisdn, int count) {

		long i = 0;

		try {
			if ((msisdn == null) || (msisdn.length() == 0)) {
				i = System.currentTimeMillis() % count;
				return (int) i;
			}

			i = Long.parseLong(msisdn);

		} catch (Exception e) {
			DebugUtil.printStackTrace(e);
		}

		if (i < 0)
			i = -i;

		return (int) (i % count);
	}

	/**
	 * If the log configuration fails, the error is printed and the application still runs. A
	 * Throwable from go sets TERMINATED and waits for a key, and both paths end in System.exit(0),
	 * which runs the shutdown hook.
	 */
	public static void mainHelper(ApplicationBase app, String log4jcfgfile) {

		System.out.println("ApplicationBase.mainHelper(): Call" + app.getClass().getSimpleName() + ".go().....");

		keyboard = new BufferedReader(new InputStreamReader(System.in));

		try {
			if (log4jcfgfile == null)
				log4jcfgfile = "config/log/log4j.xml";

			// Use DOM configurator
			DOMConfigurator.configure(log4jcfgfile);
		} catch (Exception ex) {
			System.err.println(ex);
			ex.printStackTrace();
		}

		try {
			app.setState(MonitorUtil.AppState.NOT_INIT);

			app.go();

			app.setState(MonitorUtil.AppState.EXITED);
		} catch (Throwable ex) {

			System.out.println("ApplicationBase.mainHelper(): Exception " + ex);
			ex.printStackTrace();
			System.out.println("Press any key to teminate ....");

			app.setState(MonitorUtil.AppState.TERMINATED);

			try {
				System.in.read();
			} catch (Exception e) {
			}
		}

		System.out.println("ApplicationBase.mainHelper(): exit ....");

		System.gc();

		System.runFinalization();

		System.exit(0);
	}

	/**
	 * The prompt ends in "#" while stack-trace printing is on and ">" otherwise. End of input or
	 * ApplicationExitException returns false, an empty line returns true, and any other exception
	 * shows its message and keeps the loop going.
	 */
	private boolean getOptions() {
		String option = "";

		System.out.println();
		System.out.print(getClass().getSimpleName() + (DebugUtil.PRINT_STACKTRACE_ENABLED ? "#" : ">"));

		System.out.flush();

		try {
			option = keyboard.readLine();

			if (option == null)
				return false;

			if (option.length() < 1)
				return true;

			processCommand(option);
		} catch (Exception e) {
			DebugUtil.show(e.getMessage());
			return !(e instanceof ApplicationExitException);
		}

		return true;
	}

	/**
	 * Also called by DoOverload threads, so replayed commands can run at the same time as console
	 * input.
	 */
	public final void processCommand(String option) throws Exception {
		shell.processCommand(option);
	}

	protected void showStatus(boolean details) {
		DebugUtil.show("Application Name: " + getClass().getSimpleName());
	}

	/**
	 * By default it only logs and sets EXITED; stop then sets EXITED again.
	 */
	protected void exit() {

		if (logger.isInfoEnabled())
			logger.info("ApplicationBase.exit():enter exit");

		setState(MonitorUtil.AppState.EXITED);
	}

	private void printHelp() {
		String[] helpstrings;

		DebugUtil.show("\n");
		DebugUtil.show("Usage:");

		helpstrings = shell.getHelpStrings();

		for (String s : helpstrings)
			DebugUtil.show(s);
	}

	public final MonitorUtil.AppState getState() {
		return state;
	}

}
