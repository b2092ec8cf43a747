package com.briviza.ops.hashpack.tool;

import com.briviza.ops.hashpack.IDefaultArgument;
import com.briviza.ops.hashpack.api.IShared;
import com.briviza.ops.hashpack.argument.IArgumentKeys;
import com.briviza.ops.hashpack.argument.IArgumentParser;
import com.briviza.ops.hashpack.argument.impl.ArgumentParserImpl;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base of the command-line tools: the underlying tool object, the argument
 * parser with the tool's defaults, help, version and logging.
 */
public abstract class AbstractTool implements IDefaultArgument {

	private static Logger LOGGER = Logger.getLogger("log.hashpack");

	/**
	 * Level shown with -verbose; without it only warnings and errors show.
	 */
	private static Level loggerLevel = Level.INFO;

	private IShared tool;

	private IArgumentParser argumentParser;

	public AbstractTool(IShared tool) {
		this.tool = tool;
	}

	public IShared getTool() {
		return tool;
	}

	public IArgumentParser getArgumentParser() {
		// Built on first use, so getDefaultArguments is called from here and not from the
		// constructor.
		if (argumentParser == null) {
			argumentParser = new ArgumentParserImpl(getDefaultArguments());
		}
		return argumentParser;
	}

	/**
	 * Supplies the defaults of the switches: switch to String[].
	 */
	protected Map getDefaultArguments() {
		// Each value is an array because a switch can take several values, as -include does.
		Map defArgs = new HashMap();
		defArgs.put(IArgumentKeys.INCLUDE_ARGUMENT_KEY, new String[] { DEFAULT_INCLUDE_FILTER });
		defArgs.put(IArgumentKeys.NAME_ARGUMENT_KEY, new String[] { DEFAULT_NAME });
		defArgs.put(IArgumentKeys.CER_TYPE_ARGUMENT_KEY, new String[] { DEFAULT_FORMAT });
		defArgs.put(IArgumentKeys.OUT_DIR_ARGUMENT_KEY, new String[] { DEFAULT_OUT_DIR });
		return defArgs;
	}

	/**
	 * Prints the version message, whose {0} is the tool's version.
	 */
	public void printVersion(String format) {
		System.out.println(MessageFormat.format(format, String.valueOf(getTool().getVersion())));
	}

	/**
	 * Prints a help resource: each switch, in order, with what it does.
	 */
	public static void printHelp(String resource) throws IOException {
		Properties help = new Properties();
		InputStream in = AbstractTool.class.getClassLoader().getResourceAsStream(resource);
		try {
			help.load(in);
		} finally {
			in.close();
		}
		// The TreeMap sorts switches by name, since Properties keeps no order.
		for (Iterator i = new TreeMap(help).entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			// Names are padded to 14 columns: "-include" takes 8 plus 6 spaces; a longer name runs
			// straight into its text.
			System.out.println(String.format("%-14s%s", entry.getKey(), entry.getValue()));
		}
	}

	public static void setLoggerLevel(Level level) {
		// Takes effect only at the next setVerbose call.
		loggerLevel = level;
	}

	public static void setVerbose(boolean verbose) {
		// Without verbose, only WARNING and above are logged.
		LOGGER.setLevel(verbose ? loggerLevel : Level.WARNING);
	}
}
