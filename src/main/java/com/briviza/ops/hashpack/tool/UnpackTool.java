/*
 * Command-line entry point that verifies or unpacks the pack named by -name in the -dir directory,
 * writing extracted files and the report to -outdir. It follows the config rule of the hash and
 * pack tools: hashpack.cfg is read when neither -dir nor -conf is given, and a load failure is
 * only a warning. The IUnpack from getUnpack does the work once the directories pass their checks.
 * Without -dir it does nothing and exits 0, and any exception is logged and exits 1.
 */
package com.briviza.ops.hashpack.tool;

import com.briviza.ops.hashpack.Resources;
import com.briviza.ops.hashpack.ToolSet;
import com.briviza.ops.hashpack.api.IUnpack;
import com.briviza.ops.hashpack.api.impl.UnpackImpl;
import com.briviza.ops.hashpack.argument.IArgumentParser;
import com.briviza.ops.hashpack.report.IReport;

import java.io.File;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UnpackTool extends AbstractUnpack {
	
	private static Logger LOGGER = Logger.getLogger("log.hashpack");

	public static void main(String[] args) {
		try {
			
			UnpackTool unpackTool=new UnpackTool();
			
			IArgumentParser parser = unpackTool.getArgumentParser();
			
			parser.parseCommandLine(args);
			
			String[] dirValue = parser.getArgumentValues("-dir");
			String[] configValue=parser.getArgumentValues("-conf");
			
			// Only when both -dir and -conf are absent does the default hashpack.cfg apply.
			if (dirValue == null && configValue == null) {
				configValue = new String[1]; 
				configValue[0] = "hashpack.cfg";
			}
			
			setLoggerLevel(Level.INFO);
			
			if (configValue != null) {
				// A failed config load is logged as a warning and does not stop the run.
				try {
					parser.loadConfig(new File(configValue[0]));
				} catch(Exception e) {
					if (LOGGER.isLoggable(Level.WARNING)) {
						String msg = MessageFormat.format(Resources.getErrorResource().getString("hashpack-err-019"), e.getMessage());
						LOGGER.log(Level.WARNING, msg);
					}
				}
			}
			
			boolean help = parser.getArgumentValues("-help")!=null;
			if (help) {
				printHelp("com/briviza/ops/hashpack/tool/unpack-help.properties");
				// Help exits with 0 before any directory work.
				System.exit(0);
			}
			
			boolean verbose = parser.getArgumentValues("-verbose")!=null;
			setVerbose(verbose);
			
			boolean version = parser.getArgumentValues("-version")!=null;
			if (version) {
				String versionInfo = Resources.getMessageResource().getString("hashpack-017");
				unpackTool.printVersion(versionInfo);
			}
			
			
			String[] dirValues = parser.getArgumentValues("-dir");						
			// Without -dir nothing is verified or unpacked, and the run exits with 0.
			if (dirValues != null) {
				
				IUnpack unpackImpl = unpackTool.getUnpack();
				
				File dir = new File(dirValues[0]);
				
				// -outdir defaults to "." (IDefaultArgument).
				String outdir = parser.getArgumentValues("-outdir")[0];
				File outdirDir = new File(outdir);
				// The output directory is created first, so a missing one is not an error, even in
				// verify-only mode, where it still receives the report.
				if (!outdirDir.exists()) {
					outdirDir.mkdirs();
				}
				
				// The pack directory is only read; the output directory must also be writable.
				ToolSet.checkIsDirectory(dir);
				ToolSet.checkCanRead(dir);
				
				ToolSet.checkIsDirectory(outdirDir);
				ToolSet.checkCanWrite(outdirDir);
				
				String name = parser.getArgumentValues("-name")[0];
				
				boolean verifyOnly = parser.getArgumentValues("-verifyonly") != null;
				boolean force = parser.getArgumentValues("-force") != null;
				
				IReport report;

				boolean saveReport = false;

				// Verify-only always saves a report, while unpacking saves one only with -report.
				// Both write to the output directory.
				if (verifyOnly) {
					report = unpackImpl.verify(dir, name);				
					saveReport = true;
				} else {
					report = unpackImpl.unpack(dir, name, outdirDir, force);
					saveReport = parser.getArgumentValues("-report") != null;
				}
				
				if (saveReport) {
					unpackImpl.saveReport(report, outdirDir, name);
				}
			}
			
			
		} catch (Exception e) {
			// Any failure is logged with its message and ends the run with status 1.
			if (LOGGER.isLoggable(Level.SEVERE)) {
				String msg = MessageFormat.format(Resources.getErrorResource().getString("hashpack-err-020"), e.getMessage());
				LOGGER.log(Level.SEVERE, msg);
			}
			System.exit(1);
		}

		System.exit(0);
	}
	
	public UnpackTool() {
		super(new UnpackImpl());
	}
}
