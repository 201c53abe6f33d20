package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.Random;

import org.junit.Test;

public class SyncXmlTest {
	/** Holds a known item name inside, so a reader that does not skip it whole picks up a third item. */
	private static final String UNKNOWN = "<futureitem>\n<syncdata>\n<part>9</part>\n</syncdata>\n</futureitem>\n";

	/**
	 * A request as SyncEngine sends it (node list, then the payloads) is written by XmlSerializer
	 * and read back with an unknown item in front: by LookooRequest, and under the response root by
	 * LookooResponse from a stream, as SyncEngine2 reads the server's answer.
	 */
	@Test
	public void commandListRoundTripSkipsUnknownItem() throws Exception {
		Node node = new Node("00000000000000000042", MessageType.ChatsConfig);
		node.setServerVersion(3);
		node.setModified(new Date(1500000000123L));
		node.setSize(2);
		node.setSynced(new Date(1500000060000L));
		node.setEnabled(true);
		node.setDeleted(true);
		NodeList nodes = new NodeList();
		nodes.add(node);
		nodes.add(new Node("7", MessageType.Image));
		SyncState state = new SyncState(SyncState.Status.NodesModified);
		state.setNodes(nodes);

		ChatsConfigEntry data = new ChatsConfigEntry();
		data.setId("00000000000000000042");
		data.setLastModified(new Date(1500000000123L));
		Batch batch = new Batch();
		batch.add(data);
		Stats stats = new Stats();
		stats.setPart(1);
		stats.setTotalParts(1);
		stats.setBatch(batch);

		LookooRequest request = new LookooRequest();
		request.setDeviceId("D1");
		request.setAccessSequence(5);
		request.addCommand(new SyncNodesCommand(state));
		request.addCommand(new SyncDataCommand(stats));
		String xml = XmlSerializer.serialize(request);
		String withUnknown = xml.replace("<commandlist>\n", "<commandlist>\n" + UNKNOWN);

		LookooRequest readRequest = new LookooRequest();
		readRequest.readFrom(new XmlIterator(withUnknown, "/lookoorequest"));
		assertEquals(xml, XmlSerializer.serialize(readRequest));

		byte[] answer = withUnknown.replace("lookoorequest", "lookooresponse").getBytes("UTF-8");
		LookooResponse response = new LookooResponse();
		response.readFrom(new XmlIterator(new ByteArrayInputStream(answer), "/lookooresponse"));
		assertEquals(commandList(xml), commandList(XmlSerializer.serialize(response)));
	}

	private static String commandList(String xml) {
		return xml.substring(xml.indexOf("<commandlist>"), xml.indexOf("</commandlist>"));
	}

	/**
	 * The request part is gzip, then the modulus key (SyncEngine2.performSync). The key must change
	 * the gzip magic as the server recipe expects (1f 8b reads 44 b2), repeat after its 521 pairs,
	 * and the same key must undo it.
	 */
	@Test
	public void requestEncodingIsUndoneBySameKey() throws Exception {
		byte[] plain = new byte[2000];
		new Random(1).nextBytes(plain); // incompressible, so the gzip outgrows one key period
		byte[] gz = GzipUtil.gzip(plain);
		byte[] sent = new ModulusKey().xor(gz);

		assertEquals(0x44, sent[0] & 0xff);
		assertEquals(0xb2, sent[1] & 0xff);
		assertEquals(sent[0] ^ gz[0], sent[521] ^ gz[521]);
		assertArrayEquals(plain, GzipUtil.gunzip(new ModulusKey().xor(sent)));
	}
}
