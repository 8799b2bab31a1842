package com.brarario.jdt.j2ee.core.axis;

import java.util.HashMap;
import java.util.Map;

import org.apache.axis.constants.Scope;
import org.apache.axis.wsdl.toJava.Emitter;

/**
 * Generates Java from a WSDL with Axis' WSDL2Java emitter, set up from EmitterOptions.
 */
public class WSDLEmitter {
	private Emitter emitter;
	private String wsdlUri;

	/**
	 * Starts from a fresh emitter and applies every option. Empty user names and passwords are
	 * skipped.
	 */
	public void configure(EmitterOption[] options) {
		emitter = new Emitter();
		wsdlUri = null;
		for (int i = 0; i < options.length; i++) {
			Object value = options[i].getOptionValue();
			String text = value instanceof String ? (String) value : null;
			boolean enabled = Boolean.valueOf(text).booleanValue();
			switch (options[i].getOptionType()) {
				case EmitterOption.WSDL_URI :
					wsdlUri = text;
					break;
				case EmitterOption.TEST_OPT :
					emitter.setTestCaseWanted(enabled);
					break;
				case EmitterOption.TYPEMAPPING_OPT :
					emitter.setTypeMappingVersion(text);
					break;
				case EmitterOption.HELPER_CLASS_OPT :
					emitter.setHelperWanted(enabled);
					break;
				case EmitterOption.IMPORT_OPT :
					// 'n' is WSDL2Java's "no imports"
					emitter.setImports(!enabled);
					break;
				case EmitterOption.WRAP_OPT :
					// 'W' is WSDL2Java's "no wrapped"
					emitter.setNowrap(enabled);
					break;
				case EmitterOption.ALL_OPT :
					emitter.setAllWanted(enabled);
					break;
				case EmitterOption.PACKAGE_OPT :
					emitter.setPackageName(text);
					break;
				case EmitterOption.USERNAME_OPT :
					if (text != null && text.length() > 0)
						emitter.setUsername(text);
					break;
				case EmitterOption.PASSWORD_OPT :
					if (text != null && text.length() > 0)
						emitter.setPassword(text);
					break;
				case EmitterOption.NAMESPACE_OPT :
					emitter.setNamespaceMap(new HashMap((Map) value));
					break;
				case EmitterOption.OUTPUT_OPT :
					emitter.setOutputDir(text);
					break;
				case EmitterOption.SERVER_OPT :
					emitter.setServerSide(enabled);
					break;
				case EmitterOption.SKELETON_DEPLOY_OPT :
					emitter.setSkeletonWanted(enabled);
					break;
				case EmitterOption.SCOPE_OPT :
					emitter.setScope(Scope.getScope(text, null));
					break;
				case EmitterOption.FACTORY_CLASS_OPT :
					emitter.setFactory(text);
					break;
				case EmitterOption.NAMESPACE_FILE_OPT :
					emitter.setNStoPkg(text);
					break;
			}
		}
	}

	/**
	 * Runs the emitter on the WSDL. Axis finds its parts through the thread context class loader
	 * (also in its worker thread), so the plug-in's loader is set while it runs.
	 */
	public void run() throws Exception {
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		thread.setContextClassLoader(getClass().getClassLoader());
		try {
			emitter.run(wsdlUri);
		} finally {
			thread.setContextClassLoader(loader);
		}
	}
}
