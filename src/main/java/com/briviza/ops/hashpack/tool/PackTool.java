/*
 * Command-line entry point that packs the files of a source directory into an output directory
 * under a chosen name, optionally signed with a key from a keystore. The existence checks show the
 * expected outputs: <name>-sfx.jar when -sfx is set, otherwise <name>.lst, <name>.dat and
 * <name>-unpacker.jar. main follows the same order as the other tools: parse, optional config,
 * help, verbose, version, then the work, which only runs when -dir is given. The work is delegated
 * to the IPack returned by getPack. Success exits with 0, and any exception is logged and exits
 * with 1.
 */
package com.briviza.ops.hashpack.tool;

import com.briviza.ops.hashpack.Resources;
import com.briviza.ops.hashpack.ToolSet;
import com.briviza.ops.hashpack.api.IPack;
import com.briviza.ops.hashpack.api.impl.PackImpl;
import com.briviza.ops.hashpack.argument.IArgumentParser;

import java.io.File;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PackTool extends AbstractTool {
	
	private static Logger LOGGER = Logger.getLogger("log.hashpack");

	public static void main(String[] args) {
		try {	
			PackTool packTool = new PackTool();
			
			IArgumentParser parser = packTool.getArgumentParser();
			
			parser.parseCommandLine(args);
			
			String[] dirValue = parser.getArgumentValues("-dir");
			String[] configValue=parser.getArgumentValues("-conf");
			
			// With neither -dir nor -conf given, hashpack.cfg is read. A -dir alone skips the
			// config file.
			if (dirValue == null && configValue == null) {
				configValue = new String[1]; 
				configValue[0] = "hashpack.cfg";
			}
			
			setLoggerLevel(Level.INFO);
			
			if (configValue != null) {
				try {
					// A load failure is only a warning; the command-line values still apply.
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
				printHelp("com/briviza/ops/hashpack/tool/pack-help.properties");
				// Help exits with 0 before any packing.
				System.exit(0);
			}
	
			boolean verbose = parser.getArgumentValues("-verbose")!=null;
			setVerbose(verbose);
			
			boolean version = parser.getArgumentValues("-version")!=null;
			if (version) {
				String versionInfo = Resources.getMessageResource().getString("hashpack-016");
				packTool.printVersion(versionInfo);
			}						
	
			String[] dirValues = parser.getArgumentValues("-dir");
			boolean isSign = false;
	
			// Without -dir nothing is packed and the run exits with 0.
			if (dirValues != null) {
				
				IPack packImpl = packTool.getPack();						
				
				isSign = parser.getArgumentValues("-sign") != null;
				
				File dir = new File(dirValues[0]);
				
				// -outdir defaults to "." (IDefaultArgument).
				String outdir = parser.getArgumentValues("-outdir")[0];
				File outdirDir = new File(outdir);
				// The output directory is created before it is checked, so a missing -outdir is
				// not an error. A creation that fails is caught by the directory check below.
				if (!outdirDir.exists()) {
					outdirDir.mkdirs();
				}
				
				// The source only needs to be readable, since all writing goes to the output
				// directory.
				ToolSet.checkIsDirectory(dir);
				ToolSet.checkCanRead(dir);
				
				ToolSet.checkIsDirectory(outdirDir);
				ToolSet.checkCanWrite(outdirDir);
				
				boolean force = parser.getArgumentValues("-force")!=null;			
				String name=parser.getArgumentValues("-name")[0];
				boolean sfx = parser.getArgumentValues("-sfx") != null;
				
				// This lives in the output directory, not the source. For example, -outdir out
				// -name pack gives out/pack.lst.
				File hashCodesFile=new File(outdirDir,name + ".lst");
				
				// Without -force, any existing output for the chosen mode ends the run. In sfx
				// mode only the jar is checked; otherwise all three separate files are checked.
				if ( ! force) {
					if (sfx) {
						ToolSet.checkFileNotExist( new File(outdirDir,name + "-sfx.jar") );
					} else {
						ToolSet.checkFileNotExist(hashCodesFile);
						ToolSet.checkFileNotExist( new File(outdirDir,name + ".dat") );
						ToolSet.checkFileNotExist( new File(outdirDir,name + "-unpacker.jar") );
					}
				}
				
				File[] files=packImpl.getFiles(dir,parser.getArgumentValues("-include"),
						parser.getArgumentValues("-exclude"));
				if (force) {
					// Takes the list file out of the set when it is among the files, as happens
					// when the output directory is also the source, so an old list is not packed.
					files = ToolSet.removeFromArray(files,hashCodesFile);
				}

				if (isSign) {
					String[] values = parser.getArgumentValues("-sign");
					String[] certypes = parser.getArgumentValues("-certype");
					String[] ceraliases = parser.getArgumentValues("-ceralias");
					String[] cerpasswords = parser.getArgumentValues("-cerpassword");

					// Alias and key password may be omitted and are then passed as null.
					String ceralias = ceraliases == null ? null : ceraliases[0];
					char[] cerpassword = cerpasswords == null ? null : cerpasswords[0].toCharArray();

					// -sign gives two values, keystore path then keystore password; -certype
					// defaults to pkcs#12.
					packImpl.pack(dir,files,outdirDir,name,sfx,force,
							packImpl.loadKeyStore(new File(values[0]), certypes[0], values[1].toCharArray(), ceralias, cerpassword));	
				} else {
					packImpl.pack(dir,files,outdirDir,name,sfx,force);
				}
			}

		} catch(Exception e) {
			// Any failure is logged with its message and ends the run with status 1.
			if (LOGGER.isLoggable(Level.SEVERE)) {
				String msg = MessageFormat.format(Resources.getErrorResource().getString("hashpack-err-020"), e.getMessage());
				LOGGER.log(Level.SEVERE, msg);
			}
			System.exit(1);
		}

		System.exit(0);
	}

	
	public PackTool() {
		super(new PackImpl());
	}
	
	public IPack getPack() {
		return (IPack)getTool();
	}
}
