/*
 * Command-line entry point that verifies or unpacks the pack found in the working directory, under
 * the name given by getName, into an output directory. It reads no config and takes no -dir or
 * -name; only -outdir, -verifyonly, -force, -report, -help, -verbose and -version are read. The
 * UnpackImpl from getUnpack does the work. Success exits 0, and any exception is logged and exits
 * 1.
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

public class Unpacker extends AbstractUnpacker {
	
	private static Logger LOGGER = Logger.getLogger("log.hashpack");

	public static void main(String[] args) {
		try {
			
			Unpacker unpacker=new Unpacker();
			
			IArgumentParser parser = unpacker.getArgumentParser();
			
			parser.parseCommandLine(args);
					
			setLoggerLevel(Level.INFO);
			
			boolean help = parser.getArgumentValues("-help") != null;
			if (help) {
				printHelp("com/briviza/ops/hashpack/tool/unpacker-help.properties");
				System.exit(0);
			}
			
			boolean verbose = parser.getArgumentValues("-verbose") != null;
			setVerbose(verbose);
			
			boolean version = parser.getArgumentValues("-version")!=null;
			if (version) {
				String versionInfo = Resources.getMessageResource().getString("hashpack-018");
				unpacker.printVersion(versionInfo);
			}
				
			IUnpack unpackImpl=unpacker.getUnpack();
						
			// The pack is always read from the working directory.
			File dir = new File(".");
				
			File outdirDir=null;
			String outdir = parser.getArgumentValues("-outdir")[0];	
			// A null value makes the working directory the output as well. Otherwise the given
			// directory is created when missing.
			if (outdir == null) {
				outdirDir = dir;
			} else {
				outdirDir = new File(outdir);
				if (!outdirDir.exists()) {
					outdirDir.mkdirs();
				}
				// The source checks run only in this branch. The output checks below run in both.
				ToolSet.checkIsDirectory(dir);
				ToolSet.checkCanRead(dir);
			} 
			ToolSet.checkIsDirectory(outdirDir);
			ToolSet.checkCanWrite(outdirDir);
			
			// The pack name is fixed by UnpackImpl.getName, not by an argument.
			String name=unpacker.getName();
			
			boolean verifyOnly = parser.getArgumentValues("-verifyonly") != null;
			boolean force = parser.getArgumentValues("-force") != null;
			
			IReport report;
			boolean saveReport = false;
			
			// Verify-only always saves a report; unpacking saves one only with -report.
			if (verifyOnly) {
				report = unpackImpl.verify(dir,name);				
				saveReport = true;
			} else {
				report = unpackImpl.unpack(dir, name, outdirDir, force);
				saveReport = parser.getArgumentValues("-report") != null;
			}
			
			if (saveReport) {
				unpackImpl.saveReport(report, outdirDir, name);
			}
		} catch (Exception e) {
			// Any failure is logged and ends the run with status 1.
			if (LOGGER.isLoggable(Level.SEVERE)) {
				String msg = MessageFormat.format(Resources.getErrorResource().getString("hashpack-err-020"), e.getMessage());
				LOGGER.log(Level.SEVERE, msg);
			}
			System.exit(1);
		}

		System.exit(0);
	}
	
	public Unpacker() {
		super(new UnpackImpl());
	}
}
