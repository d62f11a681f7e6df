package com.evvania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Searches through the food service stand-in in stubs/, which these tests start in their own JVM
 * and reach, as the README says, through the JVM's http.proxyHost and http.proxyPort.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTest {

	static int standIn;

	@BeforeClass
	public static void startStandIn() throws Exception {
		standIn = standIn("stubs/foods.csv");
	}

	/** Starts the stand-in as `java stubs/FoodFinderServer.java PORT DATAFILE` does, and returns PORT. */
	static int standIn(String data) throws Exception {
		int port = freePort();
		Class.forName("FoodFinderServer").getMethod("main", String[].class)
				.invoke(null, (Object) new String[] { String.valueOf(port), data });
		return port;
	}

	static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Answers every request with this handler, in place of the food service. */
	static void serve(HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
		proxy(server.getAddress().getPort());
	}

	static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@Before
	public void pointAtStandIn() {
		proxy(standIn);
	}

	/** Types text into the search field, which starts a load. */
	void enter(String text) {
		((EditText) activity.findViewById(R.id.searchtext)).setText(text);
		idle(0);
	}

	/** Types text and waits for the load that it starts. */
	void type(String text) throws InterruptedException {
		enter(text);
		finishLoads();
	}

	void finishLoads() throws InterruptedException {
		joinLoads();
		idle(600);
	}

	/** Waits for the worker threads alone, running nothing that they post. */
	void joinLoads() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof EvvaNia.LoadFoodsThread) {
				thread.join(10000);
			}
		}
	}

	ListView foods() {
		return (ListView) activity.findViewById(R.id.foods);
	}

	/** Each row of the list: its food and the name of its arrow. */
	List<String> rows() {
		ListAdapter adapter = foods().getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount() - foods().getFooterViewsCount(); i++) {
			View row = adapter.getView(i, null, foods());
			int arrow = shadowOf(((ImageView) row.findViewById(R.id.foodbtn)).getDrawable()).getCreatedFromResId();
			rows.add(((TextView) row.findViewById(R.id.fooditem)).getText() + " "
					+ activity.getResources().getResourceEntryName(arrow));
		}
		return rows;
	}

	View footer() {
		assertEquals(1, foods().getFooterViewsCount());
		ListAdapter adapter = foods().getAdapter();
		return adapter.getView(adapter.getCount() - 1, null, foods());
	}

	void tapRow(int position) {
		foods().performItemClick(null, position, position);
		idle(600);
	}

	@Test
	public void typingListsTheMatchingFoods() throws Exception {
		start();
		type("rice");
		assertEquals(View.VISIBLE, foods().getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.searchnew).getVisibility());
		assertEquals(R.drawable.blank2, background(R.id.foodsbg));
		assertEquals(Arrays.asList("White rice foodarrowred", "Cauliflower rice foodarrowgreen",
				"Wild rice foodarrowblue"), rows());
		assertEquals(0, foods().getFooterViewsCount());

		type("xyz");
		assertEquals(0, rows().size());
		assertEquals("No foods found.", ((TextView) footer()).getText().toString());

		// Robolectric's screen leaves room for 5 rows of 60dp under the search field.
		type("berr");
		assertEquals(5, rows().size());
		assertEquals("Load more", ((Button) footer()).getText().toString());

		type("");
		assertEquals(View.GONE, foods().getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.typeandfind).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.searchnew).getVisibility());
		assertEquals(R.drawable.blank, background(R.id.foodsbg));
	}

	@Test
	@Config(qualifiers = "h300dp")
	public void aShortScreenStillAsksForFourRows() throws Exception {
		start();
		type("berr");
		assertEquals(4, rows().size());
		assertEquals("Load more", ((Button) footer()).getText().toString());
	}

	@Test
	public void loadMoreListsEveryMatch() throws Exception {
		start();
		type("berr");
		tap(footer());
		finishLoads();
		assertEquals(7, rows().size());
		assertEquals(View.class, footer().getClass());
	}

	@Test
	public void tappingARowShowsItsVerdict() throws Exception {
		start();
		type("rice");
		String[] names = { "White rice", "Cauliflower rice", "Wild rice" };
		String[] verdicts = { "It's Not Paleo,\nSkip It.", "Yum, It's Paleo!", "It's Paleo but\nExercise Moderation." };
		for (int position = 0; position < 3; position++) {
			tapRow(position);
			assertShown(R.id.resultpanel);
			assertEquals(names[position], ((TextView) activity.findViewById(R.id.resultfood)).getText().toString());
			assertEquals(verdicts[position], ((TextView) activity.findViewById(R.id.resultresult)).getText().toString());
			tap(R.id.resultpanel, "Back");
			assertShown();
		}

		// A row tapped while the next load finishes is the food on screen.
		type("berr");
		enter("cranberr");
		joinLoads();
		tapRow(2);
		assertEquals("Raspberries", ((TextView) activity.findViewById(R.id.resultfood)).getText().toString());
		tap(R.id.resultpanel, "Back");

		type("mystery");
		tapRow(0);
		assertEquals("Unknown.", ((TextView) activity.findViewById(R.id.resultresult)).getText().toString());
		tap(R.id.resultpanel, "New");
		finishLoads();
		assertShown();
		assertEquals("", ((EditText) activity.findViewById(R.id.searchtext)).getText().toString());
		assertEquals(View.GONE, foods().getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.searchnew).getVisibility());
	}

	@Test
	public void serviceErrorsAreToasted() throws Exception {
		start();
		proxy(standIn("stubs/missing.csv"));
		type("apple");
		assertEquals("The food data can't be read: stubs/missing.csv", ShadowToast.getTextOfLatestToast());

		proxy(freePort());
		type("pear");
		assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		serve(exchange -> reply(exchange, "<html>Service moved</html>"));
		type("plum");
		assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pausingStopsALoadThatIsStillReading() throws Exception {
		CountDownLatch asked = new CountDownLatch(1);
		CountDownLatch answer = new CountDownLatch(1);
		serve(exchange -> {
			asked.countDown();
			try {
				answer.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			reply(exchange, "{\"status\":\"success\",\"foods\":[{\"description\":\"Apple\",\"rated\":3}]}");
		});
		start();
		enter("apple");
		assertTrue(asked.await(10, TimeUnit.SECONDS));
		idle(1000);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());

		controller.pause();
		answer.countDown();
		finishLoads();
		assertEquals(View.GONE, foods().getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
