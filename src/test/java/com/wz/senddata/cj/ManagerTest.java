package com.wz.senddata.cj;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {
	private final BlockingQueue<String> replies = new ArrayBlockingQueue<String>(1);
	private final ResultInterface collect = new ResultInterface() {
		public void result(String value) {
			replies.add(value == null ? "null" : value);
		}
	};

	@Before
	public void startServer() throws Exception {
		StandinServer.start();
	}

	@Test
	public void contactInfoReachesTheServer() throws Exception {
		Manager.sendContactInfoRequest(RuntimeEnvironment.getApplication(), "", "13800138000", collect);
		assertEquals("[{\"result\":1}]", replies.poll(10, TimeUnit.SECONDS));
	}
}
