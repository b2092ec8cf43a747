/*
 * Defines the command-line option spellings as shared constants, so parsing code compares against
 * one definition instead of repeated literals. Each value is a hyphen-prefixed lowercase token,
 * and it must be typed exactly as written.
 */
package com.briviza.ops.hashpack.argument;

public interface IArgumentKeys {

  
  public static final String VERSION_ARGUMENT_KEY = "-version";


  public static final String HELP_ARGUMENT_KEY = "-help";



  public static final String VERBOSE_ARGUMENT_KEY = "-verbose";


  /**
   * The option text is the short form "-conf", not the full word used in the constant name.
   */
  public static final String CONFIG_ARGUMENT_KEY = "-conf";


  public static final String DIR_ARGUMENT_KEY = "-dir";


  
  
  public static final String INCLUDE_ARGUMENT_KEY = "-include";


  public static final String EXCLUDE_ARGUMENT_KEY = "-exclude";


  public static final String NAME_ARGUMENT_KEY = "-name";

  public static final String FORCE_ARGUMENT_KEY = "-force";


  public static final String SIGN_ARGUMENT_KEY = "-sign";


  /**
   * The literal runs the words together with no separator, giving "-certype".
   */
  public static final String CER_TYPE_ARGUMENT_KEY = "-certype";


  public static final String CER_ALIAS_ARGUMENT_KEY = "-ceralias";


  public static final String CER_PASSWORD_ARGUMENT_KEY = "-cerpassword";


  public static final String OUT_DIR_ARGUMENT_KEY = "-outdir";


  public static final String SFX_ARGUMENT_KEY = "-sfx";


  public static final String VERIFY_ONLY_ARGUMENT_KEY = "-verifyonly";

  
  public static final String REPORT_ARGUMENT_KEY = "-report";
  
  public static final String LST_ARGUMENT_KEY = "-lst";
  
}
