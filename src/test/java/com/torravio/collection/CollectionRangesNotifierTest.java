/*
 * Checks that the collection-ranges notifier mails each matching destination through an in-process
 * GreenMail SMTP server, rejects an unknown medium, and matches a delayed account to a range when
 * any one of its three criteria fits. The mail tests run the command and then collect what the
 * server received, keyed by recipient. The range test calls CollectionHelper directly inside a
 * transaction, with the request bound to the thread.
 */
package com.torravio.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.torravio.collection.helper.CollectionHelper;
import com.torravio.common.RequestData;
import com.torravio.dto.management.Detail;

import jakarta.mail.internet.MimeMessage;

import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class CollectionRangesNotifierTest extends CollectionTestBase {

	private static final String NOTIFIER = "com.torravio.collection.processor.CollectionRangesNotifier";

	/**
	 * With GreenMail's default per-method lifecycle, the server starts fresh for each test, so
	 * every exact mail count sees only that test's messages.
	 */
	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

	@BeforeAll
	static void pointMailAtGreenMail() {
		// The MailSender stub reads these from the system properties when it sends, so they must
		// be set before any notifier run.
		System.setProperty("mail.smtp.host", "localhost");
		System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
	}

	@Test
	void mailsEachAddressOncePerTextAndOnlyRecordsSms() throws Exception {
		run(request("", ""), NOTIFIER);

		// Client (holder), guarantor, officer and role: the officer and role texts are the same for
		// both persons and go once; the SMS destination sends nothing.
		Map<String, String> mails = receivedMails(4);
		assertEquals("Estimado ANA GOMEZ: su cuenta P001 tiene 2 cuotas vencidas por 200.00.", mails.get("ana@cliente.test"));
		assertEquals("Estimado JUAN PEREZ: su cuenta P001 tiene 2 cuotas vencidas por 200.00.", mails.get("juan@cliente.test"));
		assertEquals("La cuenta P001 tiene 61 dias de atraso.", mails.get("oficial@banco.test"));
		assertEquals("La cuenta P001 tiene 61 dias de atraso.", mails.get("rol@banco.test"));
	}

	@Test
	void sameAccountNumberInAnotherCompanyIsNotifiedWithItsOwnBalance() throws Exception {
		// Company 2 gets its own person, a P001 with one 300 installment and a P002 with the same
		// installment, plus a range row and a TIT destination by EML.
		sql("INSERT INTO tpersona VALUES (102, '2999-12-31', 'LUIS SOTO', 'ES', 'CED');"
				+ "INSERT INTO tpersonadirecciones VALUES (102, 1, '2999-12-31', 'CE', 'luis@cliente.test', '0');"
				+ "INSERT INTO tcuenta VALUES ('P001', '2999-12-31', 2, '06', 'PG', 'P1', 1, 1, 'VIG', 'CBR', 102, 'OFI1', 'CIA2'),"
				+ " ('P002', '2999-12-31', 2, '06', 'PG', 'P1', 1, 1, 'VIG', 'NOR', 102, 'OFI1', 'NOT IN COLLECTION');"
				+ "INSERT INTO tcuentaspersona VALUES (102, 'P001', '2999-12-31', 2, 'TIT'), (102, 'P002', '2999-12-31', 2, 'TIT');"
				+ "INSERT INTO tcuotascuenta VALUES (2, 'P001', 1, '2999-12-31', '2026-05-31', NULL, 300, 0, 0, 0, 0, 0, 0, 0, 0),"
				+ " (2, 'P002', 1, '2999-12-31', '2026-05-31', NULL, 300, 0, 0, 0, 0, 0, 0, 0, 0);"
				+ "INSERT INTO tcobranzasrangosnotificacion VALUES (2, '06', 'PG', 'P1', 1, '2999-12-31', 1, 5, 1, 90, 1, 1000, '0', NULL);"
				+ "INSERT INTO tdestinosnotificacion VALUES (2, '06', 'PG', 'P1', 1, 1, 'TIT', NULL, 'EML', 1);");
		run(request("", ""), NOTIFIER);

		// Five mails are expected: the four of the first test plus one for LUIS SOTO. So company
		// 2's P002 sends nothing, and company 1's P001 keeps its own figures.
		Map<String, String> mails = receivedMails(5);
		assertEquals("Estimado LUIS SOTO: su cuenta P001 tiene 1 cuotas vencidas por 300.00.", mails.get("luis@cliente.test"));
		assertEquals("Estimado JUAN PEREZ: su cuenta P001 tiene 2 cuotas vencidas por 200.00.", mails.get("juan@cliente.test"));
	}

	@Test
	void unknownRouteFailsWithCbr002() throws Exception {
		// Every destination is switched to the medium FAX, which the notifier must refuse with
		// CBR002.
		sql("UPDATE tdestinosnotificacion SET cmedionotificacion = 'FAX'");
		assertFails("CBR002", request("", ""), NOTIFIER);
	}

	@Test
	void rangeMatchesOnAnyOneOfQuotasDaysOrAmount() throws Exception {
		// P001: 2 installments, 61 days, 200; P002: 1 installment, 15 days, 50.
		String range = "UPDATE tcobranzasrangosnotificacion SET numerocuotasvencidasdesde = %d, numerocuotasvencidashasta = %d,"
				+ " numerodiasretrasodesde = %d, numerodiasretrasohasta = %d, montovencidodesde = %d, montovencidohasta = %d";
		// Only one criterion fits in each case. Installments 1..1 picks P002; days 61..61 picks
		// P001, so the bounds are inclusive; amount 40..50 picks P002 at its upper bound.
		sql(String.format(range, 1, 1, 500, 600, 5000, 6000));
		// Keys read company^account and are sorted by the TreeMap in matchedAccounts.
		assertEquals("[1^P002]", matchedAccounts());
		sql(String.format(range, 9, 9, 61, 61, 5000, 6000));
		assertEquals("[1^P001]", matchedAccounts());
		sql(String.format(range, 9, 9, 500, 600, 40, 50));
		assertEquals("[1^P002]", matchedAccounts());
		CollectionHelper.clearMaps();
	}

	/** Waits for the given number of mails, checks that no more came, and maps each recipient to its text. */
	private static Map<String, String> receivedMails(int count) throws Exception {
		assertTrue(greenMail.waitForIncomingEmail(10000, count));
		// MailSender sends from its own thread, so the pause gives late or duplicate mails time to
		// arrive before the exact count is checked.
		Thread.sleep(500);
		assertEquals(count, greenMail.getReceivedMessages().length);
		// A second mail to one address would overwrite the first here; the count above is what
		// catches it.
		Map<String, String> mails = new TreeMap<String, String>();
		for (MimeMessage message : greenMail.getReceivedMessages())
			mails.put(message.getAllRecipients()[0].toString(), GreenMailUtil.getBody(message).trim());
		return mails;
	}

	private static String matchedAccounts() throws Exception {
		Detail detail = request("", "");
		// Binds the request to the thread, since the helper is called without Runner; the UtilHB
		// stub reads RequestData.getDetail() when paging.
		RequestData.setDetail(detail);
		return inTransaction(() -> new TreeMap<String, Object>(CollectionHelper.getMatchedAccounts(
				CollectionHelper.getDelayedAccounts(detail.getAccountingDate()))).keySet().toString());
	}

}
