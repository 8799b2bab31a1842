package com.brarario.jdt.xml;

import com.brarario.jdt.j2ee.J2EEPlugin;

import java.io.File;

/**
 * Keeps the server's own configuration in step with its definition: the definition's serverPort
 * is written to the HTTP connector of the server's configuration file (a Tomcat server.xml).
 * Undefined, and so not written to the definition, while no configuration file is named.
 */
public class ServerAdminTool {

	private ServerDefinition owner;
	private String configFile;

	public ServerAdminTool(ServerDefinition owner) {
		this.owner = owner;
	}

	public boolean isDefined() {
		return configFile != null;
	}

	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}

	/**
	 * Writes the port into the configuration file, when the definition has one and the file is
	 * there.
	 */
	public void update() {
		ServerDefinitionProperty port = owner.getPropertyNamed("serverPort");
		if (!isDefined() || port == null)
			return;
		File file = new File(owner.resolveProperties(configFile));
		if (!file.isFile())
			return;
		try {
			TomcatConfigHandler handler = new TomcatConfigHandler(file);
			handler.setHTTPConnectorPort(Integer.parseInt(port.getDefaultValue().trim()));
			handler.save();
		} catch (Exception e) {
			J2EEPlugin.log(e);
		}
	}

	public String toString() {
		return "\n<adminTool configFile=\"" + ConfigBuilder.escape(configFile) + "\"/>";
	}
}
