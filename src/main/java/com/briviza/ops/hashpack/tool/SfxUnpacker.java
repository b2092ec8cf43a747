/*
 * Command-line entry point that verifies or unpacks a self-extracting jar. The jar's name is the
 * tool name plus "-sfx.jar", resolved against the working directory. It reads no config file and
 * needs no -dir. The output directory comes from -outdir and is created when missing. A report is
 * saved when verifying, or on -report when unpacking, and -lst also writes the hash code list. The
 * SfxUnpackImpl cast from getUnpack does the actual work. Success exits 0, and any exception is
 * logged and exits 1.
 */
package com.briviza.ops.hashpack.tool;

import com.briviza.ops.hashpack.Resources;
import com.briviza.ops.hashpack.ToolSet;
import com.briviza.ops.hashpack.api.impl.SfxUnpackImpl;
import com.briviza.ops.hashpack.argument.IArgumentParser;
import com.briviza.ops.hashpack.report.IReport;

import java.io.File;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SfxUnpacker extends AbstractUnpacker {
	
	private static Logger LOGGER = Logger.getLogger("log.hashpack");

	public static void main(String[] args) {
		try {
			
			SfxUnpacker sfxUnpacker=new SfxUnpacker();
			
			IArgumentParser parser = sfxUnpacker.getArgumentParser();
			
			parser.parseCommandLine(args);
			
			// No -conf handling happens here, so only command-line arguments and their defaults
			// apply.
			setLoggerLevel(Level.INFO);

			boolean help = parser.getArgumentValues("-help") != null;
			if (help) {
				printHelp("com/briviza/ops/hashpack/tool/sfxunpacker-help.properties");
				System.exit(0);
			}
			
			boolean verbose = parser.getArgumentValues("-verbose") != null;
			setVerbose(verbose);
			
			boolean version = parser.getArgumentValues("-version") != null;
			if (version) {
				String versionInfo = Resources.getMessageResource().getString("hashpack-019");
				sfxUnpacker.printVersion(versionInfo);
			}
			
			// The cast holds because the constructor passes an SfxUnpackImpl. Its verify, unpack
			// and saveHashCodesFile take the jar file rather than a directory.
			SfxUnpackImpl unpackImpl=(SfxUnpackImpl)sfxUnpacker.getUnpack();
						
			// Index 0 is read directly, relying on the "." default from getDefaultArguments when
			// -outdir is not given.
			String outdir = parser.getArgumentValues("-outdir")[0];
			File outdirDir = new File(outdir);
			if (!outdirDir.exists()) {
				outdirDir.mkdirs();
			}
			
			// The output directory is checked in both modes, since the report and the list are
			// written there.
			ToolSet.checkIsDirectory(outdirDir);
			ToolSet.checkCanWrite(outdirDir);
			
			String name=sfxUnpacker.getName();
			
			boolean verifyOnly = parser.getArgumentValues("-verifyonly") != null;
			boolean force = parser.getArgumentValues("-force") != null;
			
			IReport report;

			// Resolved against the working directory, e.g. a tool name n gives ./n-sfx.jar.
			File sfxFile = new File(name+"-sfx.jar");
			boolean saveReport = false;

			// Verify-only always saves a report; unpacking saves one only when -report is given.
			if (verifyOnly) {
				report = unpackImpl.verify(sfxFile,name);				
				saveReport = true;
			} else {
				report = unpackImpl.unpack(sfxFile, name, outdirDir, force);
				saveReport = parser.getArgumentValues("-report") != null;
			}
			
			if (saveReport) {
				unpackImpl.saveReport(report, outdirDir, name);
			}
			
			// -lst applies in both modes, and -force also governs overwriting of the list.
			if (parser.getArgumentValues("-lst") != null) {
				unpackImpl.saveHashCodesFile(sfxFile,outdirDir,name,force);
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
	
	public SfxUnpacker() {
		super(new SfxUnpackImpl());
	}
}
