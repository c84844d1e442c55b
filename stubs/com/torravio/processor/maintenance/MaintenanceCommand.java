// Stand-in for the core-banking platform's base class of maintenance commands. Not the platform's
// code.
package com.torravio.processor.maintenance;

import com.torravio.dto.management.Detail;

public abstract class MaintenanceCommand {

	public abstract Detail executeNormal(Detail detail) throws Exception;

	public abstract Detail executeReverse(Detail detail) throws Exception;

}
