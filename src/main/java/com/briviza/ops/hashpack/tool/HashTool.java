/*
 * Command-line entry point that computes hash codes for the files of one directory and saves them
 * back into that directory under a chosen name, optionally signed with a key from a keystore. main
 * parses the arguments and loads a config file when that rule applies. It handles -help and
 * -version, checks the directory and collects files by -include and -exclude, then passes them to
 * the IHash returned by getHash. Every path ends the JVM through System.exit: status 0 on success,
 * on help or when no -dir is given, and status 1 after logging any exception.
 */
package com.briviza.ops.hashpack.tool;

import com.briviza.ops.hashpack.Resources;
import com.briviza.ops.hashpack.ToolSet;
import com.briviza.ops.hashpack.api.IHash;
import com.briviza.ops.hashpack.api.impl.HashImpl;
import com.briviza.ops.hashpack.argument.IArgumentParser;
import com.briviza.ops.hashpack.hashcodes.IHashCodes;

import java.io.File;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HashTool extends AbstractTool {

	private static Logger LOGGER = Logger.getLogger("log.hashpack");

	public static void main(String[] args) {
		try {
					
			HashTool hashTool = new HashTool();
			IArgumentParser parser = hashTool.getArgumentParser();
			
			parser.parseCommandLine(args);
			
			String[] dirValue = parser.getArgumentValues("-dir");
			String[] configValue=parser.getArgumentValues("-conf");
			
			// With neither -dir nor -conf, settings come from hashpack.cfg in the working
			// directory. With -dir and no -conf, no config file is read at all.
			if (dirValue == null && configValue == null) {
				configValue = new String[1]; 
				configValue[0] = "hashpack.cfg";
			}
			
			setLoggerLevel(Level.INFO);
			
			if (configValue != null) {
				// A config that fails to load is only logged as a warning, and the run goes on
				// with the command-line values.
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
				printHelp("com/briviza/ops/hashpack/tool/hash-help.properties");
				// Help ends the run here with status 0, before any directory is touched.
				System.exit(0);
			}
	
			boolean verbose = parser.getArgumentValues("-verbose") != null;
			setVerbose(verbose);
			
			boolean version = parser.getArgumentValues("-version") != null;
			// No exit follows -version, so a -dir given with it is still hashed.
			if (version) {
				String versionInfo = Resources.getMessageResource().getString("hashpack-013");
				hashTool.printVersion(versionInfo);
			}
					
			String[] dirValues = parser.getArgumentValues("-dir");			
			boolean isSign = false;
			
			// Without -dir nothing is hashed, and the run falls through to exit 0.
			if (dirValues != null) {
				
				IHash hashImpl = hashTool.getHash();
			
				File dir=new File(dirValues[0]);
				
				ToolSet.checkIsDirectory(dir);
				ToolSet.checkCanRead(dir);
				// The write check is needed because the list is saved into the same directory that
				// is hashed.
				ToolSet.checkCanWrite(dir);
				
				isSign = parser.getArgumentValues("-sign") != null;			
				boolean force = parser.getArgumentValues("-force") != null;			
				// -name defaults to "pack" (IDefaultArgument).
				String name=parser.getArgumentValues("-name")[0];
				
				// The list file sits inside the hashed directory. For example, -dir data -name
				// pack gives data/pack.lst.
				File hashCodesFile=new File(dir,name + ".lst");
				
				// Without -force, an existing list ends the run through the thrown check. With
				// -force, the old list is taken out of the file set so it is not hashed into the
				// new one.
				if ( ! force) {
					ToolSet.checkFileNotExist(hashCodesFile);				
				}
				
				File[] files=hashImpl.getFiles(dir,parser.getArgumentValues("-include"),parser.getArgumentValues("-exclude"));
				if (force) {					
					files = ToolSet.removeFromArray(files,hashCodesFile);	
				}
				
				IHashCodes hashCodes = null;
				if (isSign) {
					String[] values = parser.getArgumentValues("-sign");
					String[] certypes = parser.getArgumentValues("-certype");
					String[] ceraliases = parser.getArgumentValues("-ceralias");
					String[] cerpasswords = parser.getArgumentValues("-cerpassword");

					// Alias and key password are optional and are passed on as null when absent.
					String ceralias = ceraliases == null ? null : ceraliases[0];
					char[] cerpassword = cerpasswords == null ? null : cerpasswords[0].toCharArray();

					// -sign supplies two values, keystore path then keystore password; -certype
					// defaults to pkcs#12, while alias and key password may be omitted.
					hashCodes = hashImpl.computeHashCodes(dir,files,
							hashImpl.loadKeyStore(new File(values[0]), certypes[0], values[1].toCharArray(), ceralias, cerpassword));	
				} else {
					hashCodes = hashImpl.computeHashCodes(dir,files);					
				}
				hashImpl.saveHashCodes(hashCodes,dir,name);
			}
		
		} catch(Exception e) {
			// Any failure, including a failed directory or file check, is logged with its message
			// and ends the run with status 1.
			if (LOGGER.isLoggable(Level.SEVERE)) {
				String msg = MessageFormat.format(Resources.getErrorResource().getString("hashpack-err-020"), e.getMessage());
				LOGGER.log(Level.SEVERE, msg);
			}
			System.exit(1);
		}
		
		System.exit(0);
	}

	
	public HashTool() {
		super(new HashImpl());
	}
	
	public IHash getHash() {
		return (IHash)getTool();
	}
}
