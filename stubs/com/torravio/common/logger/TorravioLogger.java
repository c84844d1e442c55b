// Stand-in for the core-banking platform's logger: hands out the log4j logger. Not the platform's
// code.
package com.torravio.common.logger;

import org.apache.log4j.Logger;

public class TorravioLogger {

	public static Logger getLogger() {
		return Logger.getLogger("com.torravio");
	}

}
