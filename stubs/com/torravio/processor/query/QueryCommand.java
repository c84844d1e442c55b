// Stand-in for the core-banking platform's base class of query commands. Not the platform's code.
package com.torravio.processor.query;

import com.torravio.dto.management.Detail;

public abstract class QueryCommand {

	public abstract Detail execute(Detail detail) throws Exception;

}
