package com.brarario.jdt.j2ee.core.axis;

/**
 * Pairs an emitter option code with its value. The value is null for flags that take none.
 */
public class EmitterOption {
    private int optionType; // Emitter option
    private Object optionValue; // Option value, if any
    /**
     * Each code is its command-line flag letter as an int. SERVER_OPT is 115 ('s') and
     * SKELETON_DEPLOY_OPT is 83 ('S'), so case separates options.
     */
    public static final int SERVER_OPT = (int)'s';
    public static final int SKELETON_DEPLOY_OPT = (int)'S';
    public static final int NAMESPACE_OPT = (int)'N';
    public static final int NAMESPACE_FILE_OPT = (int)'f';
    public static final int OUTPUT_OPT = (int)'o';
    public static final int SCOPE_OPT = (int)'d';
    public static final int TEST_OPT = (int)'t';
    public static final int PACKAGE_OPT = (int)'p';
    public static final int ALL_OPT = (int)'a';
    public static final int TYPEMAPPING_OPT = (int)'T';
    public static final int FACTORY_CLASS_OPT = (int)'F';
    public static final int HELPER_CLASS_OPT = (int)'H';
    public static final int USERNAME_OPT = (int)'U';
    public static final int PASSWORD_OPT = (int)'P';
    public static final int IMPORT_OPT = (int)'n';
    public static final int WRAP_OPT = (int)'W';
    public static final int WSDL_URI = (int)'l';
    
    /**
     * Default constructor.
     */
    public EmitterOption() { }

    /**
     * Preferred constructor.
     *
     * @param optionType Emitter option
     * @param optionValue the value of the option, if any.
     */
    public EmitterOption(int optionType, Object optionValue) {
        // The value is kept as given, with no check against the option type. After the default
        // constructor, the type is 0 and the value is null.
        this.optionType = optionType;
        this.optionValue = optionValue;
    }

    /**
     * Get the Command line option, if any, that was needed to set this option.
     */
    public int getOptionType() {
        return optionType;
    }

    /**
     * Get the value of this option;
     */
    public Object getOptionValue() {
        return optionValue;
    }

    /**
     * Set the command line option used to set this option.
     */
    public void setOptionType(int optionType) {
        this.optionType = optionType;
    }

    /**
     * Set the value of this option.
     */
    public void setOptionValue(Object optionValue) {
        this.optionValue = optionValue;
    }

}
