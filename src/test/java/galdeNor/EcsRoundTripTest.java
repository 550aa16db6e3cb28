package galdeNor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpsServer;

import ecs.EcsStandIn;
import galdeNor.gui.EditorInterface;
import galdeNor.gui.UnitTabPane;
import galdeNor.gui.VerticalMultiSplit;
import galdeNor.net.Exercise;
import galdeNor.net.RestException;
import galdeNor.net.RestPrimitives;
import galdeNor.net.Result;
import galdeNor.net.TranslationUnit;

/** The applet's network classes against the ECS stand-in holding the sample data. */
class EcsRoundTripTest {

	private HttpsServer server;
	private RestPrimitives rest;

	@BeforeEach
	void start() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the base URL.
		server = EcsStandIn.start(0, new File("stubs/ecs-data"));
		rest = new RestPrimitives("https://localhost:" + server.getAddress().getPort() + "/numlab",
				false, null, null, null);
	}

	@AfterEach
	void stop() {
		server.stop(0);
	}

	private ExerciseLoader load(String id) throws Exception {
		ExerciseLoader loader = new ExerciseLoader(new Container(), null);
		CountDownLatch done = new CountDownLatch(1);
		// The latch is released only when the notification arrives on the event dispatch thread,
		// so a listener called from a worker thread leaves it at one and the wait below fails
		// after 20 seconds.
		loader.addActionListener(e -> { if (SwingUtilities.isEventDispatchThread()) done.countDown(); });
		loader.start(rest, id);
		assertTrue(done.await(20, TimeUnit.SECONDS), "notified on the event thread");
		return loader;
	}

	@Test
	void loaderReadsExerciseOrReportsMissingOne() throws Exception {
		Exercise ex = load("1").getExercise();
		assertEquals("Hello C", ex.getName());
		assertEquals("solutions", ex.getQueue());
		// An empty routing object still gives the queue "solutions", the same as the sample
		// exercise.
		JSONObject routed = new JSONObject("{\"Exercise\":{\"config\":{},\"routing\":{},\"elements\":[]}}");
		assertEquals("solutions", new Exercise(routed, "2").getQueue());
		StringBuilder units = new StringBuilder();
		for (TranslationUnit unit : ex)
			units.append(unit.getName()).append(' ');
		assertEquals("greet.h main.c ", units.toString());

		RestException missing = assertThrows(RestException.class, () -> load("99").getExercise());
		assertEquals(404, missing.httpStatus());
	}

	@Test
	void displayShortensALongNameButKeepsIt() throws Exception {
		String name = "Hello C, with a name of more than forty characters";
		Exercise ex = new Exercise(new JSONObject().put("Exercise", new JSONObject().put("name", name)
				.put("config", new JSONObject()).put("elements", new JSONArray())), "2");
		// The name has 50 characters; the display keeps the first 37 and adds "...", 40 in all,
		// after the id in brackets.
		assertEquals("[2]" + name.substring(0, 37) + "...", ex.toString());
		assertEquals(name, ex.getName());
	}

	@Test
	void postToPlainHttpFailsInsteadOfHanging() throws Exception {
		// The same port spoken to over plain HTTP, while the server expects TLS.
		RestPrimitives plain = new RestPrimitives("http://localhost:" + server.getAddress().getPort() + "/numlab",
				false, null, null, null);
		// The preemptive timeout aborts the post after 10 seconds, so a post that hangs fails the
		// test instead of blocking the run.
		assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> assertThrows(RestException.class, () -> plain.postToMID("solutions", new JSONObject())));
	}

	private static final String GREET = "void greet(const char *name)\n{\n\tprintf(\"Hello, %s!\\n\", name);\n}\n";

	/**
	 * Posts a Solution straight onto the solutions queue, naming exercise 1 and the given ID, with
	 * the greet element replaced by GREET.
	 */
	private void postSolution(int id) throws Exception {
		JSONObject change = new JSONObject().put("identifier", "greet").put("value", GREET);
		rest.postToMID("solutions", new JSONObject().put("Solution", new JSONObject()
				.put("exercise", rest.getBaseURL() + "/exercises/1").put("ID", id)
				.put("exerciseModifications", new JSONObject().put("elements", new JSONArray().put(change)))));
	}

	// Sends the sample exercise with its editable element set to GREET through SolutionSender.
	private Result compute() throws Exception {
		Exercise ex = load("1").getExercise();
		UnitTabPane pane = pane(ex);
		for (VerticalMultiSplit unit : pane)
			for (Component c : unit)
				if (c instanceof EditorInterface && ((EditorInterface) c).isEditable())
					((EditorInterface) c).setText(GREET);
		SolutionSender sender = new SolutionSender(new Container(), null);
		CountDownLatch done = new CountDownLatch(1);
		sender.addActionListener(e -> { if (SwingUtilities.isEventDispatchThread()) done.countDown(); });
		// ID 42 is the one that assertMerged expects back on the result.
		sender.start(rest, ex, pane, 42);
		assertTrue(done.await(30, TimeUnit.SECONDS), "notified on the event thread");
		return sender.getResult();
	}

	private static UnitTabPane pane(Exercise ex) {
		UnitTabPane pane = new UnitTabPane(new ViPUndoManager(new JButton(), new JButton()));
		for (TranslationUnit unit : ex)
			pane.addUnit(unit);
		return pane;
	}

	private static void assertMerged(Result result) {
		assertEquals(42, result.getID());
		assertTrue(result.isFinal());
		// The first result element's body is the units merged in order: the header's declaration,
		// the includes, GREET in place of the editable element, then main.
		assertEquals("void greet(const char *name);\n#include <stdio.h>\n#include \"greet.h\"\n" + GREET
				+ "int main(void)\n{\n\tgreet(\"world\");\n\treturn 0;\n}\n", result.iterator().next().getBody());
	}

	@Test
	void senderTakesItsOwnResultFromResultQueue() throws Exception {
		postSolution(-7); // another client's result comes first and is dropped
		assertMerged(compute());
	}

	@Test
	void closingAfterAnIntermediateResultEndsTheSend() throws Exception {
		Exercise ex = load("1").getExercise();
		// every poll of the result queue answers with an intermediate result of the solution
		RestPrimitives partial = new RestPrimitives(rest.getBaseURL(), false, null, null, null) {
			@Override
			public JSONObject postToMID(String url, JSONObject content) throws RestException {
				if (!url.startsWith("results/"))
					return super.postToMID(url, content);
				return new JSONObject("{\"Result\":{\"Solution\":{\"ID\":42},\"status\":\"intermediate\",\"elements\":[]}}");
			}
		};
		UnitTabPane pane = pane(ex);
		Container parent = new Container();
		SolutionSender sender = new SolutionSender(parent, null);
		CountDownLatch intermediate = new CountDownLatch(1);
		// getResult can throw RestException; such a notification leaves the latch untouched.
		sender.addActionListener(e -> {
			try {
				if (!sender.getResult().isFinal())
					intermediate.countDown();
			} catch (RestException re) {
			}
		});
		sender.start(partial, ex, pane, 42);
		assertTrue(intermediate.await(20, TimeUnit.SECONDS), "intermediate result reported");
		// Closing must end the send even though no final result ever arrives.
		sender.close();
		// The test waits until the parent container is enabled again and takes that as the end of
		// the send.
		UserPanelTest.waitFor(parent::isEnabled);
		sender.start(partial, ex, pane, 43); // no longer refused as still running
		sender.close();
	}
}
