package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class MailTest {
	@BeforeClass
	public static void start() throws Exception {
		Host.start();
		new ProcessBuilder("java", "stubs/HttpStub.java").inheritIO().start();
		Thread.sleep(4000);
	}

	@Test
	public void folders() throws Exception {
		CommandDispatcher.dispatch(37);
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			Object[] t = (Object[]) Resources.values[1214];
			if (t != null && t[4] != null) break;
		}
		Object[] t = (Object[]) Resources.values[1214];
		Object[] r = (Object[]) t[4];
		System.out.println("RESULT " + java.util.Arrays.toString(r) + " token " + ((ServerAccount) Resources.currentAccount()).token);
		System.out.println(((DataWriter) r[3]).contents());
	}
}
