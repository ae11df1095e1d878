/*
 * Runs ECLogCreate in a Frame against ScriptsServer, which is started once for the class on a free
 * loopback port. open gives the page proxy-built stub and context objects, so its parameters, code
 * base and showDocument requests come from this class. Helpers read private members by reflection,
 * send events on the event thread and poll for late windows or states. Tests move list entries,
 * press buttons and check lists, codes, dialog text and recorded documents.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Drives the real page in a Frame under Xvfb, with a stub host and the stand-in server in-process.
 */
public class ECLogCreateTest
{

static HttpServer server;
private ECLogCreate page;
/**
 * Read when JUnit creates each test instance, after startServer has run; the result test swaps in
 * a closed port.
 */
private int port = server.getAddress().getPort();
private final ArrayList<String> shown = new ArrayList<String>();

	@BeforeClass
	public static void startServer() throws Exception
	{
		server = ScriptsServer.start(0);
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop(0);
	}

	@After
	public void close()
	{
		for ( Window w : Window.getWindows() )
			w.dispose();
	}

	/**
	 * Loads the page as the host does: code base two folders deep, user and win parameters.
	 */
	private void open(String user, String win) throws Exception
	{
		URL codeBase = new URL("http://localhost:" + port + "/applets/eclog/");
		AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { AppletContext.class },
			(proxy, method, args) -> {
				if ( method.getName().equals("showDocument") )
					shown.add(args[0] + (args.length > 1 ? " in " + args[1] : ""));
				return null;
			});
		page = new ECLogCreate();
		// getParameter returns user for the name "user" and win for any other name; calls other
		// than the three named answer null.
		page.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { AppletStub.class },
			(proxy, method, args) -> method.getName().equals("getCodeBase") ? codeBase
				: method.getName().equals("getParameter") ? (args[0].equals("user") ? user : win)
				: method.getName().equals("getAppletContext") ? context : null));
		Frame frame = new Frame();
		// invokeAndWait returns only once init has run and the frame shows, so the lists are
		// filled before a test reads them.
		EventQueue.invokeAndWait(() -> {
			page.init();
			frame.add(page);
			frame.setSize(500,480);
			frame.setVisible(true);
		});
	}

	@SuppressWarnings("unchecked")
	private <T> T get(String name) throws Exception
	{
		// Finds only fields declared in ECLogCreate itself; a wrong T fails only where the caller
		// uses it.
		Field field = ECLogCreate.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(page);
	}

	private String code(String method, String field) throws Exception
	{
		// Invokes the named no-argument method, which must return true, then reads the field it
		// filled; getUserCode, for example, leaves its result in usercode.
		Method m = ECLogCreate.class.getDeclaredMethod(method);
		m.setAccessible(true);
		assertTrue((Boolean) m.invoke(page));
		return get(field);
	}

	/**
	 * A release and a click with the given count, as the host sends them, on the event thread.
	 */
	private static void click(Component c, int count) throws Exception
	{
		EventQueue.invokeAndWait(() -> {
			// Both events go so the component reacts to whichever it handles; a count of 2 is a
			// double click.
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 1, 1, count, false));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, count, false));
		});
	}

	private void click(String button) throws Exception
	{
		click((Component) get(button), 1);
	}

	private List list(String name, int... selected) throws Exception
	{
		List list = get(name);
		for ( int i : selected )
			list.select(i);
		return list;
	}

	private static <T> T waitFor(Callable<T> probe) throws Exception
	{
		// Tries up to 100 times, 100 ms apart, about ten seconds; null and Boolean.FALSE mean not
		// yet, so a probe may return a window or a boolean.
		for ( int i = 0; i < 100; i++ )
		{
			T value = probe.call();
			if ( value != null && !Boolean.FALSE.equals(value) )
				return value;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	private static <T extends Window> T showing(Class<T> type) throws Exception
	{
		return waitFor(() -> Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isShowing()).map(type::cast).findFirst().orElse(null));
	}

	private static <T extends Component> ArrayList<T> all(Container root, Class<T> type)
	{
		ArrayList<T> found = new ArrayList<T>();
		for ( Component c : root.getComponents() )
		{
			if ( type.isInstance(c) )
				found.add(type.cast(c));
			if ( c instanceof Container )
				found.addAll(all((Container) c, type));
		}
		return found;
	}

	private static Button button(Container root, String label)
	{
		return all(root, Button.class).stream().filter(b -> b.getLabel().equals(label)).findFirst().get();
	}

	/**
	 * Presses START and returns the result dialog's message once it shows, then its OK.
	 */
	private String start() throws Exception
	{
		click("START");
		Dialog output = get("output");
		waitFor(output::isShowing);
		String message = ((Label) get("errormsg")).getText();
		click("MESSAGEOK");
		waitFor(((Button) get("START"))::isEnabled);
		return message;
	}

	@Test
	public void openPageFillsBothOptionLists() throws Exception
	{
		open("jsmith", "1");
		assertArrayEquals(new String[] { "Preferred Name", "Millennium ID", "Randomly Generated" }, list("listA").getItems());
		assertArrayEquals(new String[] { "Telephone Number", "Social Security #", "Birth Date", "Randomly Generated" }, list("listC").getItems());
		assertEquals(0, list("listB").getItemCount() + list("listD").getItemCount());
		assertTrue(list("listA").isShowing());
		assertEquals(new Rectangle(210,250,140,70), list("listD").getBounds());
	}

	@Test
	public void loginIdSourcesMoveAndOrder() throws Exception
	{
		open("jsmith", "1");
		// listA starts as Preferred Name, Millennium ID, Randomly Generated; moving Millennium ID
		// and then both others appends them to listB in that order.
		list("listA", 1);
		click("RIGHT");
		list("listA", 0, 1);
		click("RIGHT");
		assertArrayEquals(new String[] { "Millennium ID", "Preferred Name", "Randomly Generated" }, list("listB").getItems());
		// Double-clicking Randomly Generated moves it back; the second DOWN, at the bottom,
		// changes nothing.
		click(list("listB", 2), 2);
		list("listB", 0);
		click("DOWN");
		click("DOWN");
		assertArrayEquals(new String[] { "Preferred Name", "Millennium ID" }, list("listB").getItems());
		click("UP");
		click("UP");
		((Checkbox) get("hrchy")).setState(true);
		// With Millennium ID first again and the hierarchy on, the code is y, m for Millennium ID,
		// p for Preferred Name, then w.
		assertEquals("ympw", code("getUserCode", "usercode"));
		// LEFT moves Millennium ID back, appending it after Randomly Generated.
		click("LEFT");
		assertArrayEquals(new String[] { "Randomly Generated", "Millennium ID" }, list("listA").getItems());
	}

	@Test
	public void passwordSourcesMoveAndOrder() throws Exception
	{
		open("jsmith", "1");
		// Telephone and Birth Date go right; a double click adds Social Security #, which LEFT2
		// removes.
		list("listC", 0, 2);
		click("RIGHT2");
		click(list("listC", 0), 2);
		list("listD", 2);
		click("LEFT2");
		// UP2 on Birth Date gives Birth Date, Telephone Number, so with the hierarchy off the code
		// is n, b, t, w.
		list("listD", 1);
		click("UP2");
		assertEquals("nbtw", code("getPassCode", "passcode"));
		click("DOWN2");
		click("DOWN2");
		assertArrayEquals(new String[] { "Telephone Number", "Birth Date" }, list("listD").getItems());
	}

	@Test
	public void startShowsTheResultAndGivesTheControlsBack() throws Exception
	{
		open("jsmith", "1");
		int count = page.getComponentCount();
		list("listC", 0);
		click("RIGHT2");
		click("START");
		assertTrue("START with no login ID source does nothing", ((Button) get("START")).isEnabled());
		list("listA", 0);
		click("RIGHT");
		assertEquals("the last error line is shown", "Login_Creation error: 1003 has no telephone", start());
		// This adds Millennium ID and Birth Date; with hierarchies on, a row lacking a telephone
		// uses its birth date.
		list("listA", 0);
		click("RIGHT");
		list("listC", 1);
		click("RIGHT2");
		((Checkbox) get("hrchy")).setState(true);
		((Checkbox) get("hrchy2")).setState(true);
		assertEquals("a hierarchy falls through to the next source", "Login Creation Completed Successfully", start());
		assertEquals("the status labels are gone", count, page.getComponentCount());
		// Binding port 0 and closing the socket leaves a port with no listener, so the reopened
		// page's requests are refused.
		try ( ServerSocket closed = new ServerSocket(0) )
		{
			port = closed.getLocalPort();
		}
		open("jsmith", "1");
		list("listA", 0);
		click("RIGHT");
		list("listC", 0);
		click("RIGHT2");
		click("START");
		waitFor(((Button) get("START"))::isEnabled);
		assertTrue("a failed connection gives the controls back", list("listA").isEnabled());
		assertTrue(all(page, Label.class).stream().anyMatch(l -> l.getText().contains("Connection refused")));
	}

	@Test
	public void selectWorkfileSetsTheTableThatStartSends() throws Exception
	{
		open("jsmith", "1");
		// The picker shows the table names, and the labels after the first give the date and row
		// count.
		click("WFile");
		ReadFiles.spDialog picker = showing(ReadFiles.spDialog.class);
		List files = all(picker, List.class).get(0);
		assertArrayEquals(new String[] { "spring_intake", "transfers" }, files.getItems());
		ArrayList<Label> labels = all(picker, Label.class);
		assertTrue(labels.get(1).getText().startsWith("Date Created: 20"));
		assertEquals("Number of records: 3", labels.get(2).getText());
		files.select(1);
		click(button(picker, "Accept"), 1);
		assertEquals("Selected workfile: jsmith.transfers", ((Label) get("label7")).getText());
		list("listA", 0);
		click("RIGHT");
		list("listC", 0);
		click("RIGHT2");
		assertEquals("Login Creation Completed Successfully", start());
		click("WFile");
		picker = showing(ReadFiles.spDialog.class);
		files = all(picker, List.class).get(0);
		// Clear empties both the label and workTable, so their concatenation is the empty string.
		click(button(picker, "Clear"), 1);
		assertEquals("", ((Label) get("label7")).getText() + page.workTable);
		click(files, 2);
		assertEquals("jsmith.spring_intake", page.workTable);
	}

	@Test
	public void oraclePickerListsNamesOnlyAndEnterLoads() throws Exception
	{
		// serverType is static and shared, so the finally block restores it for the other tests.
		ScriptsServer.serverType = "Oracle Server";
		try
		{
			open("jsmith", "1");
			click("WFile");
			ReadFiles.spDialog picker = showing(ReadFiles.spDialog.class);
			List files = all(picker, List.class).get(0);
			assertArrayEquals(new String[] { "spring_intake", "transfers" }, files.getItems());
			assertEquals("", all(picker, Label.class).get(1).getText());
			EventQueue.invokeAndWait(() -> files.dispatchEvent(new KeyEvent(files, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n')));
			assertEquals("Selected workfile: jsmith.spring_intake", ((Label) get("label7")).getText());
		}
		finally
		{
			ScriptsServer.serverType = "MS SQL Server";
		}
	}

	@Test
	public void pickerShowsServerMessageInErrorDialog() throws Exception
	{
		open("nobody", "1");
		Button wfile = get("WFile");
		// invokeLater, not invokeAndWait: the Error dialog is modal and its constructor does not
		// return until OK closes it, which would hang this thread.
		EventQueue.invokeLater(() -> wfile.dispatchEvent(new MouseEvent(wfile, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false)));
		Error error = showing(Error.class);
		assertEquals("*No work tables for nobody", all(error, Label.class).get(0).getText());
		click(button(error, "OK"), 1);
		// After the error the picker still opens, with no files listed.
		assertEquals(0, all(showing(ReadFiles.spDialog.class), List.class).get(0).getItemCount());
		assertFalse(error.isShowing());
	}

	@Test
	public void cancelShowsTheSetupFormInMainUnlessWinIsOne() throws Exception
	{
		open("jsmith", "1");
		click("CANCEL");
		open("jsmith", "0");
		click("CANCEL");
		// The expected address keeps the code base's ../../ as written; with win=1 the request has
		// no target, with win=0 it names main.
		String form = "http://localhost:" + server.getAddress().getPort() + "/applets/eclog/../../scripts/mill/milldiag.dll?ecSetupForm?user=jsmith&ADE=0&win=";
		assertEquals(Arrays.asList(form + "1", form + "0 in main"), shown);
	}
}
