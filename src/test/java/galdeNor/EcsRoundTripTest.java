package galdeNor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpsServer;

import ecs.EcsStandIn;
import galdeNor.net.Event;
import galdeNor.net.EventPoller;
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
		loader.addActionListener(e -> done.countDown());
		loader.start(rest, id);
		assertTrue(done.await(20, TimeUnit.SECONDS));
		return loader;
	}

	@Test
	void loaderReadsExerciseOrReportsMissingOne() throws Exception {
		Exercise ex = load("1").getExercise();
		assertEquals("Hello C", ex.getName());
		assertEquals("solutions", ex.getQueue());
		StringBuilder units = new StringBuilder();
		for (TranslationUnit unit : ex)
			units.append(unit.getName()).append(' ');
		assertEquals("greet.h main.c ", units.toString());

		RestException missing = assertThrows(RestException.class, () -> load("99").getExercise());
		assertEquals(404, missing.httpStatus());
	}

	@Test
	void uploadedExerciseIsListedAndDeletedOnce() throws Exception {
		JSONObject ex = new JSONObject("{\"Exercise\":{\"name\":\"up\",\"config\":{},\"elements\":[]}}");
		String location = rest.postToLocationToPublic("exercises", ex);
		String id = location.substring(location.lastIndexOf('/') + 1);
		assertTrue(rest.getURLAsStringFromPublic("exercises").contains("numlab/exercises/" + id + "\n"));
		assertEquals("up", rest.deleteFromPublic("exercises/" + id).getJSONObject("Exercise").getString("name"));
		assertNull(rest.deleteFromPublic("exercises/" + id));
	}

	private static final String GREET = "void greet(const char *name)\n{\n\tprintf(\"Hello, %s!\\n\", name);\n}\n";

	private void postSolution(int id) throws Exception {
		JSONObject change = new JSONObject().put("identifier", "greet").put("value", GREET);
		rest.postToMID("solutions", new JSONObject().put("Solution", new JSONObject()
				.put("exercise", rest.getBaseURL() + "/exercises/1").put("ID", id)
				.put("exerciseModifications", new JSONObject().put("elements", new JSONArray().put(change)))));
	}

	private static void assertMerged(int id, JSONObject json) throws Exception {
		Result result = new Result(json);
		assertEquals(id, result.getID());
		assertTrue(result.isFinal());
		assertEquals("void greet(const char *name);\n#include <stdio.h>\n#include \"greet.h\"\n" + GREET
				+ "int main(void)\n{\n\tgreet(\"world\");\n\treturn 0;\n}\n", result.iterator().next().getBody());
	}

	@Test
	void solutionComesBackFromResultQueue() throws Exception {
		postSolution(-7);
		assertMerged(-7, rest.postToMID("results/fifo/", null));
		assertNull(rest.postToMID("results/fifo/", null));
	}

	@Test
	void solutionComesBackThroughEvent() throws Exception {
		BlockingQueue<Event> events = new LinkedBlockingQueue<>();
		EventPoller poller = new EventPoller(rest, null, null);
		poller.addEventListener(events::add);
		try {
			assertTrue(rest.isEventsEnabled());
			postSolution(42);
			Event ev = events.poll(20, TimeUnit.SECONDS);
			assertEquals("results", ev.getQueue());
			assertEquals(Event.PRODUCTION, ev.getSource());
			assertMerged(42, rest.deleteFromMID("results/" + ev.getIndex() + "/"));
		} finally {
			poller.close();
		}
	}
}
