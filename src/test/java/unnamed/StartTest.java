package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;

/** The first screen after the start. */
public class StartTest {
	@BeforeClass
	public static void start() throws Exception {
		Host.start();
	}

	@Test
	public void firstScreenShowsTheRowsOfItsRecord() {
		Form form = Host.first;
		assertNotNull(form);
		assertEquals(1, form.id);
		assertEquals(2304, form.recordStart);
		// Ten rows in the record; the one for command 146 needs two accounts and the settings ship one.
		Object[] rows = Host.firstRows;
		assertEquals(9, rows.length);
		assertEquals(15, ((Widgets) rows[0]).action);
		assertEquals(Resources.getString(2314), ((Widgets) rows[0]).text);
		assertEquals(180, ((Widgets) rows[8]).action);
	}
}
