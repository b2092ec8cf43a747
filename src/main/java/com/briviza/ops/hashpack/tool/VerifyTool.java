/*
 * Command-line entry point that checks the files in -dir against the hash code list saved there
 * under -name, and turns the result into the process exit status. It follows the same parse,
 * config, help, verbose and version sequence as the other tools, then uses the IVerify from
 * getVerify to load the list, verify and optionally save a report. getExitCode maps the report to
 * 0 when verified, 1 when verification failed and 2 when there is no report. Any exception exits
 * with -1 instead, and no -dir exits with 0.
 */
package com.briviza.ops.hashpack.tool;

import com.briviza.ops.hashpack.Resources;
import com.briviza.ops.hashpack.ToolSet;
import com.briviza.ops.hashpack.api.IVerify;
import com.briviza.ops.hashpack.api.impl.VerifyImpl;
import com.briviza.ops.hashpack.argument.IArgumentParser;
import com.briviza.ops.hashpack.hashcodes.IHashCodes;
import com.briviza.ops.hashpack.report.IReport;

import java.io.File;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VerifyTool extends AbstractTool {
	
	private static Logger LOGGER = Logger.getLogger("log.hashpack");

	public static void main(String[] args) {
		
		int exitCode = 0;
		
		try {					
			VerifyTool verifyTool=new VerifyTool();
			
			IArgumentParser parser = verifyTool.getArgumentParser();
			
			parser.parseCommandLine(args);
			
			String[] dirValue = parser.getArgumentValues("-dir");
			String[] configValue=parser.getArgumentValues("-conf");

			if (dirValue == null && configValue == null) {
				configValue = new String[1]; 
				configValue[0] = "hashpack.cfg";
			}
			
			// The logger is set to ALL here, where the other tools use INFO.
			setLoggerLevel(Level.ALL);
			
			if (configValue != null) {
				// A config that fails to load is only a warning.
				try {
					parser.loadConfig(new File(configValue[0]));
				} catch(Exception e) {
					if (LOGGER.isLoggable(Level.WARNING)) {
						String msg = MessageFormat.format(Resources.getErrorResource().getString("hashpack-err-019"), e.getMessage());
						LOGGER.log(Level.WARNING, msg);
					}
				}
			}
			
			boolean help = parser.getArgumentValues("-help") != null;
			if (help) {
				printHelp("com/briviza/ops/hashpack/tool/verify-help.properties");
				// Help exits with 0 before any verification.
				System.exit(0);
			}
			
			boolean verbose = parser.getArgumentValues("-verbose") != null;
			setVerbose(verbose);
			
			boolean version = parser.getArgumentValues("-version") != null;
			if (version) {
				String versionInfo = Resources.getMessageResource().getString("hashpack-014");
				verifyTool.printVersion(versionInfo);
			}
	
			String[] dirValues = parser.getArgumentValues("-dir");
			// Without -dir, exitCode stays 0 and nothing is verified.
			if (dirValues != null) {
				
				IVerify verifyImpl = verifyTool.getVerify();
				
				File dir = new File(dirValues[0]);
				
				// Only read access is required up front; the write check waits until a report is
				// actually requested.
				ToolSet.checkIsDirectory(dir);
				ToolSet.checkCanRead(dir);
								
				String name = parser.getArgumentValues("-name")[0];
				boolean saveReport =  parser.getArgumentValues("-report") != null;
							
				// The list must exist in the same directory that is verified, under the given
				// name.
				IHashCodes hash = verifyImpl.loadHashCodes(dir,name);
				
				IReport report = verifyImpl.verify(hash,dir);				
				
				if (saveReport) {
					ToolSet.checkCanWrite(dir);
					verifyImpl.saveReport(report,dir,name);
				}
				
				// The status is only set on this path, so verification results are what reach
				// System.exit.
				exitCode = getExitCode(report);
			}

		} catch (Exception e) {
			if (LOGGER.isLoggable(Level.SEVERE)) {
				String msg = MessageFormat.format(Resources.getErrorResource().getString("hashpack-err-020"), e.getMessage());
				LOGGER.log(Level.SEVERE, msg);
			}
			// Using -1 keeps exceptions apart from the 1 and 2 that getExitCode returns.
			System.exit(-1);
		}
	
		System.exit(exitCode);
	}
	
	// 0 = verified, 1 = verification failed, 2 = no report
	private static int getExitCode(IReport report) {
		
		int status = 0;
		// A null report gives 2 before isSuccessfull is called. A report that fails gives 1, and
		// one that succeeds keeps the initial 0.
		if (report == null) {
			status = 2;
		} else if (!report.isSuccessfull()) {
			status = 1;
		}
		
		return status;
	}
	
	public VerifyTool() {
		super(new VerifyImpl());
	}
	
	/**
	 * The cast holds because the constructor passes a VerifyImpl.
	 */
	public IVerify getVerify() {
		return (IVerify)getTool();
	}
}
