/*
 * Drives the whole program from outside. Each test empties the device script, starts
 * MainFrame.main with lines that plug boxes in and finds the displayed MainFrame. It then clicks
 * buttons on the event thread or appends further lines. Results are read back from System.out,
 * which each test redirects into a UTF-8 buffer that await polls and count searches. closeWindow
 * runs the window listeners before dispose, so the box is closed without the process exiting.
 */
package mydemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import galsaro.PhonicNative;

/**
 * The program started through MainFrame.main, with the box stand-in (stubs/ubox) following the
 * device file that UBOX_SCRIPT names: the box acts on the lines each test appends to it.
 */
public class MainFrameTest {
	/**
	 * Saved before any test redirects System.out, so closeWindow can restore the console.
	 */
	private static final PrintStream stdout = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private MainFrame frame;

	@Before
	public void captureOutput() throws Exception {
		// Autoflush makes each println visible to await at once, and UTF-8 matches the decoding in
		// output, so the Chinese texts compare equal.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		// Empties or creates the script file so no line from an earlier test replays; append needs
		// the file to exist.
		Files.write(Paths.get(System.getenv("UBOX_SCRIPT")), new byte[0]);
	}

	@After
	public void closeWindow() {
		if (frame != null) {
			// Runs the window listeners first, which close the box (the first test sees its
			// product ID drop to 0), then dispose frees the window without any exit.
			close();
			frame.dispose();
		}
		System.setOut(stdout);
	}

	/** Starts the program as a user does, with the box acting as the lines say. */
	private void start(String... lines) throws Exception {
		// The lines are written before main runs; start then waits for box 1's insert event, so
		// every test must plug box 1 or fail after about five seconds.
		append(lines);
		MainFrame.main(new String[0]);
		// getFrames also returns earlier tests' frames, but those were disposed and are not
		// displayable, so only this run's window is picked.
		for (Frame f : Frame.getFrames()) {
			if (f instanceof MainFrame && f.isDisplayable()) {
				frame = (MainFrame) f;
			}
		}
		await("收到设备插入事件:1");
	}

	private void append(String... lines) throws Exception {
		for (String line : lines) {
			// APPEND without CREATE fails on a missing file; each line gets its own newline.
			Files.write(Paths.get(System.getenv("UBOX_SCRIPT")), (line + "\n").getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.APPEND);
		}
	}

	/** The user closing the window, short of the exit that follows. */
	private void close() {
		// Calling the listeners directly skips JFrame's own window-event handling, which is where
		// EXIT_ON_CLOSE would end the process.
		for (WindowListener listener : frame.getWindowListeners()) {
			listener.windowClosing(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		}
	}

	private String output() {
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private void await(String text) throws Exception {
		for (int i = 0; i < 100 && !output().contains(text); i++) {
			Thread.sleep(50);
		}
		if (!output().contains(text)) {
			fail("not printed: " + text + "\n" + output());
		}
	}

	private int count(String text) {
		// The text acts as a regular expression; limit -1 keeps a trailing empty part, so "a1b1"
		// split on "1" gives three parts, a count of 2 rather than 1.
		return output().split(text, -1).length - 1;
	}

	private List<Component> components() {
		return List.of(frame.getContentPane().getComponents());
	}

	private JButton button(String text) {
		return (JButton) components().stream().filter(c -> c instanceof JButton && ((JButton) c).getText().equals(text))
				.findFirst().get();
	}

	/** The number field, the SMS number field and the SMS text field, in that order. */
	private JTextField field(int index) {
		return (JTextField) components().stream().filter(c -> c instanceof JTextField).toArray()[index];
	}

	private JComboBox<?> lineChoice() {
		return (JComboBox<?>) components().get(0);
	}

	private void click(String text) throws Exception {
		// invokeAndWait runs the click on the event thread and returns only after its action
		// listeners have, so the assertions that follow see the updated buttons.
		SwingUtilities.invokeAndWait(() -> button(text).doClick());
	}

	@Test
	public void startOpensTheBoxWithTheWindowAsHandlerAndClosingClosesIt() throws Exception {
		start("plug 1 3 1.5 LINE 02000000001");
		assertEquals("电话示例", frame.getTitle());
		assertEquals(JFrame.EXIT_ON_CLOSE, frame.getDefaultCloseOperation());
		// The number after the handle in a plug line is what ubox_get_product_ID reports for that
		// handle.
		assertEquals(3, PhonicNative.ubox_get_product_ID(1));

		close();
		assertEquals(0, PhonicNative.ubox_get_product_ID(1));
	}

	@Test
	public void firstBoxFillsLineOneAndIsReadSecondFillsLineTwo() throws Exception {
		start("plug 1 8 2.1 GSM-BOX 13800000001", "plug 2 3 1.5 LINE 02000000002", "unplug 1");
		await("收到设备拔出事件:1");
		// Only box 1's version and type are printed, and both come before the two insert events.
		assertTrue(output().contains("2.1\nGSM-BOX\n收到设备插入事件:1\n收到设备插入事件:2"));

		// With box 1 gone, a hook-off on line 2 still reaches box 2.
		SwingUtilities.invokeAndWait(() -> lineChoice().setSelectedIndex(1));
		click("摘机");
		assertTrue(button("挂机").isEnabled());
	}

	@Test
	public void hookOffRecordsAndLocksTheLineHookOnStopsTheRecording() throws Exception {
		start("plug 1 3 1.5 LINE 02000000001");
		// The recording's path is the working directory + "\\" + a time stamp: one file name here.
		File dir = new File(System.getProperty("user.dir"));
		// Four digits and five _dd pairs after a literal backslash; where backslash is no
		// separator the whole string is one name in the parent directory, hence listing there.
		FilenameFilter recording = (d, name) -> name.matches(dir.getName() + "\\\\\\d{4}(_\\d\\d){5}\\.wav");
		for (File old : dir.getParentFile().listFiles(recording)) {
			old.delete();
		}
		click("摘机");
		assertFalse(lineChoice().isEnabled());
		assertFalse(button("摘机").isEnabled());
		assertTrue(button("挂机").isEnabled() && button("拨号").isEnabled());
		Thread.sleep(200);

		click("挂机");
		assertTrue(lineChoice().isEnabled() && button("摘机").isEnabled());
		assertFalse(button("挂机").isEnabled());
		File[] recordings = dir.getParentFile().listFiles(recording);
		assertEquals(1, recordings.length);
		ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(recordings[0].toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// Offset 40 of the little-endian 44-byte WAV header is the data chunk size; it must equal
		// the bytes after the header, so the header was completed when recording stopped.
		assertTrue(wav.getInt(40) >= 1600);
		assertEquals(wav.capacity() - 44, wav.getInt(40));
	}

	@Test
	public void dialOnALineBoxSendsOneNumberPerHookOff() throws Exception {
		start("plug 1 3 1.5 LINE 02000000001");
		field(0).setText("12345");
		click("摘机");
		click("拨号");
		assertEquals(1, count("收到软件拨号完成事件：1"));
		// While already off hook, a second 拨号 sends nothing, so the count stays 1.
		click("拨号");
		assertEquals(1, count("收到软件拨号完成事件：1"));

		// On hook, 拨号 hooks off by itself before the digits go out.
		click("挂机");
		click("拨号");
		assertEquals(2, count("收到软件拨号完成事件：1"));
		assertFalse(button("摘机").isEnabled());
		assertTrue(button("挂机").isEnabled());
	}

	@Test
	public void dialOnAGsmBoxOnceRegisteredPlacesTheCall() throws Exception {
		start("plug 1 8 2.1 GSM-BOX 13800000001");
		assertFalse(button("拨号").isEnabled() || button("发送短信").isEnabled());
		// Event lines carry handle, event ID and four parameters, as the unknown-event output in
		// the last test shows; ID 39 with second parameter 1 is printed as registered.
		append("event 1 39 0 1 0 0");
		await("sim卡1 网络已注册");
		assertTrue(button("拨号").isEnabled() && button("发送短信").isEnabled());

		field(0).setText("");
		click("拨号");
		assertTrue(button("摘机").isEnabled());
		field(0).setText("13912345678");
		click("拨号");
		assertFalse(button("摘机").isEnabled());
		assertTrue(button("挂机").isEnabled());
		assertTrue(output().endsWith("\n0\n"));
	}

	@Test
	public void sendSmsOnAGsmBoxNeedsNumberAndText() throws Exception {
		start("plug 1 8 2.1 GSM-BOX 13800000001", "event 1 39 0 1 0 0");
		await("网络已注册");
		click("发送短信");
		field(2).setText("你好");
		field(1).setText("");
		click("发送短信");
		assertEquals(0, count("短信发送成功"));

		field(1).setText("13912345678");
		click("发送短信"); // the box refuses it unless sent in a GSM data coding
		assertEquals(1, count("短信发送成功"));
	}

	@Test
	public void incomingCallerIsLookedUpAtThePhoneService() throws Exception {
		List<String> requests = new ArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String request = exchange.getRequestURI().getPath() + "?"
					+ URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
			requests.add(request);
			// Answers are numbered by arrival, so answer 1 and answer 2 show which request each
			// printed result came from.
			byte[] body = ("answer " + requests.size()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// HttpURLConnection sends plain HTTP through this proxy with the full URL in the request
		// line, so the program's URLs stay unchanged while its requests land here.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			start("plug 1 8 2.1 GSM-BOX 13800000001", "callerid 1 +86 139 1234 5678");
			await("请求结果answer 2");
			assertTrue(output().contains("[number=+86 139 1234 5678]\n用户号[usernum=13800000001]\n请求结果answer 1"));
			assertEquals(List.of("/api/mobile/code?mobile=13800000000",
					"/company-api/security/popup?code=112233&phone=+86 139 1234 5678"), requests);

			// Nothing listening there: both answers are null.
			server.stop(0);
			// Both requests now fail and doGet turns each failure into null; the second request is
			// still made after the first fails.
			append("callerid 1 13912345678");
			await("请求结果null\n请求结果null");
		} finally {
			server.stop(0);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void incomingSmsAndCommandArePrinted() throws Exception {
		start("plug 1 8 2.1 GSM-BOX 13800000001", "sms 1 13912345678 2026-12-15T10:00 13800100500 今晚 见",
				"cmd 1 STATUS?");
		await("收到消息[uboxHnd=1][内容=STATUS?]");
		// The fourth field of an sms line is printed after the message text.
		assertTrue(output().contains("[发件人=13912345678], 时间：2026-12-15T10:00, 内容：今晚 见 13800100500"));
	}

	@Test
	public void gsmEventsDriveTheTalkLinkAndLineEventsArePrinted() throws Exception {
		start("plug 1 8 2.1 GSM-BOX 13800000001", "event 1 12 6 0 0 0", "event 1 30 1 0 0 0",
				"event 1 39 0 3 0 0", "event 1 77 1 2 3 4");
		// Waits for the last event's line, then checks all four were printed in script order.
		await("[param4=4]");
		assertTrue(output().contains("收到GSM模块摘机:1\n收到GSM模块挂机:1\nsim卡1 注册被拒绝\n"
				+ "未知事件[uboxHnd=1][eventID=77][param1=1][param2=2][param3=3][param4=4]"));
	}
}
