package synevel.state;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The live answers of one screen, in the order of the question's definition, and by key
 * (AnswerKey.buildKey of answer id and client key).
 */
public class AnswerTable
{
	/** The answers in definition order. */
	public final Vector entries = new Vector();

	/** The answers by their key. */
	public final Hashtable byKey = new Hashtable();

	/** The answers as an array, in definition order; kept in step with entries. */
	public Answer[] items = new Answer[0];

	/** The same array, as the question controller reads it. */
	public Answer[] answers = items;

	/** The number of the question whose answers these are. */
	public short index;

	public AnswerTable(short questionNumber, app.dns.reply.Answer[] definitions)
	{
		this.index = questionNumber;
		if (definitions != null)
		{
			for (int i = 0; i < definitions.length; i++)
			{
				add(new Answer(definitions[i], (short) i));
			}
		}
	}

	public void add(Answer answer)
	{
		entries.addElement(answer);
		byKey.put(answer.getKey(), answer);
		sync();
	}

	private void sync()
	{
		items = new Answer[entries.size()];
		entries.copyInto(items);
		answers = items;
	}

	public Enumeration answers()
	{
		return entries.elements();
	}

	public Enumeration elements()
	{
		return entries.elements();
	}

	public Enumeration enumerate()
	{
		return entries.elements();
	}

	public Answer[] getAnswers()
	{
		return items;
	}

	public Answer[] getAllAnswers()
	{
		return items;
	}

	public Answer[] getAnswerArray()
	{
		return items;
	}

	public Answer[] toArray()
	{
		return items;
	}

	public AnswerKey[] toKeyArray()
	{
		AnswerKey[] keys = new AnswerKey[items.length];
		System.arraycopy(items, 0, keys, 0, items.length);
		return keys;
	}

	public Answer getAnswerAt(int i)
	{
		return items[i];
	}

	public Answer getAt(int i)
	{
		return items[i];
	}

	/** The value of the answer at i. */
	public String valueAt(int i)
	{
		return items[i].getValue();
	}

	public Answer getAnswer(String key)
	{
		return (Answer) byKey.get(key);
	}

	public Answer findByKey(String key)
	{
		return getAnswer(key);
	}

	public Answer getAnswerByKey(String key)
	{
		return getAnswer(key);
	}

	public Answer getAnswerByKey(short answerId, String clientKey)
	{
		return getAnswer(AnswerKey.buildKey(answerId, clientKey));
	}

	public Answer findAnswer(short answerId, String clientKey)
	{
		return getAnswerByKey(answerId, clientKey);
	}

	/** The answer-th answer with the given answer id (answers repeat an id with other client keys). */
	public Answer findAnswer(short answerId, int answer)
	{
		int found = 0;
		for (int i = 0; i < items.length; i++)
		{
			if (items[i].answerId == answerId && found++ == answer)
			{
				return items[i];
			}
		}
		return null;
	}

	/** The first answer of the given type, or null. */
	public Answer getAnswerByType(byte type)
	{
		for (int i = 0; i < items.length; i++)
		{
			if (items[i].attributeType == type)
			{
				return items[i];
			}
		}
		return null;
	}

	public Answer findByType(byte type)
	{
		return getAnswerByType(type);
	}

	public AnswerKey getKey(byte type)
	{
		return getAnswerByType(type);
	}

	/** The answer at the index if its name is the given one, else the first answer of that name. */
	public Answer getAnswerByName(short index, String name)
	{
		if (index >= 0 && index < items.length && name != null && name.equals(items[index].name))
		{
			return items[index];
		}
		for (int i = 0; i < items.length; i++)
		{
			if (name != null && name.equals(items[i].name))
			{
				return items[i];
			}
		}
		return null;
	}

	public void removeAnswer(String key)
	{
		Object answer = byKey.remove(key);
		if (answer != null)
		{
			entries.removeElement(answer);
			sync();
		}
	}
}
