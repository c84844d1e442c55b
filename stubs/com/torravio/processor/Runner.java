// Stand-in for the core-banking platform's part: reads a request (a Detail as JSON) from a file,
// runs the named command classes in order on it within one session and transaction, and prints the
// resulting Detail as JSON. Not the platform's code.
package com.torravio.processor;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.processor.query.QueryCommand;

import java.io.File;
import java.util.Arrays;

import org.hibernate.Transaction;

public class Runner {

	public static final ObjectMapper MAPPER = new ObjectMapper().setVisibility(PropertyAccessor.ALL, Visibility.NONE)
			.setVisibility(PropertyAccessor.FIELD, Visibility.ANY)
			.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
			.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

	public static void main(String[] args) throws Exception {
		Detail detail = run(MAPPER.readValue(new File(args[0]), Detail.class), Arrays.copyOfRange(args, 1, args.length));
		System.out.println(MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(detail));
		Helper.getSessionFactory().close();
	}

	public static Detail run(Detail detail, String... commands) throws Exception {
		RequestData.setDetail(detail);
		Transaction transaction = Helper.getSession().beginTransaction();
		try {
			for (String command : commands) {
				Object instance = Class.forName(command).getDeclaredConstructor().newInstance();
				detail = instance instanceof MaintenanceCommand ? ((MaintenanceCommand) instance).executeNormal(detail)
						: ((QueryCommand) instance).execute(detail);
			}
			transaction.commit();
		} catch (Exception e) {
			transaction.rollback();
			throw e;
		}
		return detail;
	}

}
