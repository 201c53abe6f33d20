package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class NodeMapperRoundTripTest {
	private int seed = 1;

	/**
	 * One payload of every kind NodeLoader maps, each field set away from its default, goes out in
	 * one syncdatalist and must come back writing the same XML: a value written under one name and
	 * read under another (or not read at all) shows up as a difference.
	 */
	@Test
	public void everyKindReadsBackEqual() throws Exception {
		Batch sent = new Batch();
		List<MessageType> kinds = new ArrayList<MessageType>();
		List<String> expected = new ArrayList<String>();
		for (MessageType t : MessageType.values()) {
			XmlWritable xml = NodeLoader.loadNodeByType(t);
			if (xml == null)
				continue; // Undefined and SystemConfig have no mapper
			Payload p = ((DataHolder<?>) xml).getData();
			fill(p);
			if (p instanceof RelationList) { // one owner, relations to several nodes
				Field to = RelationList.class.getDeclaredField("toId");
				to.setAccessible(true);
				to.set(p, null);
				for (Relation r : (RelationList) p)
					r.setFromId(((RelationList) p).getFromId());
			}
			sent.add(p);
			kinds.add(t);
			expected.add(XmlSerializer.serialize(xml));
		}
		assertEquals(MessageType.values().length - 2, kinds.size());

		String wire = XmlSerializer.serialize(new ItemListWriter(sent));
		Batch received = new Batch();
		new ItemListWriter(received).readFrom(new XmlIterator(wire, "/syncdatalist"));

		int i = 0;
		for (Payload p : received) {
			assertEquals(kinds.get(i).name(), expected.get(i), XmlSerializer.serialize(NodeLoader.loadNodeFromData(p)));
			i++;
		}
		assertEquals(kinds.size(), i);
	}

	/** Text as a user types it (umlaut, '&', '<') comes back unchanged from a profile and a place. */
	@Test
	public void typedTextReadsBackAsTyped() throws Exception {
		String typed = "Großer Stern & Kino <3";
		PersonalsData personals = new PersonalsData();
		personals.setNotice(typed);
		PlaceData place = new PlaceData();
		place.setStreet(typed);
		Batch sent = new Batch();
		sent.add(personals);
		sent.add(place);

		Batch received = new Batch();
		new ItemListWriter(received).readFrom(new XmlIterator(XmlSerializer.serialize(new ItemListWriter(sent)), "/syncdatalist"));

		List<Payload> back = new ArrayList<Payload>();
		for (Payload p : received)
			back.add(p);
		assertEquals(2, back.size());
		assertEquals(typed, ((PersonalsData) back.get(0)).getNotice());
		assertEquals(typed, ((PlaceData) back.get(1)).getStreet());
	}

	/** A node reference written through its wrapper reads back into another wrapped reference. */
	@Test
	public void wrappedNodeReadsBack() throws Exception {
		String xml = XmlSerializer.serialize(new NodeXml(new ItemRef("s-event-1", MessageType.Event)));
		ItemRef back = new ItemRef();
		new NodeXml(back).readFrom(new XmlIterator(xml, "/node"));
		assertEquals("s-event-1", back.getName());
		assertEquals(MessageType.Event, back.getType());
	}

	/** Sets every instance field of o, its superclasses' too; collections get two filled elements. */
	private void fill(Object o) throws Exception {
		for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic())
					continue;
				f.setAccessible(true);
				Object v = f.get(o);
				if (Collection.class.isAssignableFrom(f.getType())) {
					if (v == null)
						f.set(o, v = new ArrayList<Object>());
					Class<?> e = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
					for (int i = 0; i < 2; i++)
						((Collection<Object>) v).add(value(e));
				} else if (!Modifier.isFinal(f.getModifiers()))
					f.set(o, value(f.getType()));
			}
	}

	private Object value(Class<?> t) throws Exception {
		int n = seed++;
		if (t == String.class)
			return "v" + n;
		if (t == int.class)
			return n;
		if (t == long.class)
			return (long) n;
		if (t == char.class)
			return (char) ('a' + n % 26);
		if (t == float.class)
			return (float) n; // whole: heights and weights travel as ints
		if (t == double.class)
			return n + 0.25;
		if (t == boolean.class)
			return true;
		if (t == Date.class)
			return new Date(1500000000000L + n * 86400123L);
		if (t == Duration.class)
			return Duration.parse("P" + n + "DT2H");
		if (t.isEnum())
			return t.getEnumConstants()[t.getEnumConstants().length - 1];
		if (t.isArray()) {
			Object a = Array.newInstance(t.getComponentType(), 2);
			for (int i = 0; i < 2; i++)
				Array.set(a, i, value(t.getComponentType()));
			return a;
		}
		Object o = t.getDeclaredConstructor().newInstance();
		fill(o);
		return o;
	}
}
