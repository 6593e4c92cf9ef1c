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
		// 22 rows in the record, the first ten its own; the one for command 146 needs two accounts, and the
		// settings ship three.
		Object[] rows = Host.firstRows;
		assertEquals(22, rows.length);
		assertEquals(15, ((Widgets) rows[0]).action);
		assertEquals(Resources.getString(2314), ((Widgets) rows[0]).text);
		assertEquals(146, ((Widgets) rows[3]).action);
		assertEquals(180, ((Widgets) rows[9]).action);
	}
}
