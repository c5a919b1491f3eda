package app.dns.reply;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import app.crypto.algorithm.BlockAlgorithm1;
import app.crypto.mode.OutputFeedbackMode;
import app.util.ByteUtils;
import synevel.state.AnswerKey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * The rule that going back rests on: a stored reply's item, transformed under the reply's cipher
 * and its question's key, reads back as the answer it stored (its client key and value).
 */
public class ReplyItemTest {

    @Test
    public void anItemReadsBackAsTheAnswerItStored() {
        Answer definition = new Answer();
        definition.answerId = 4;
        definition.position = 300;
        OutputFeedbackMode cipher = new OutputFeedbackMode(new BlockAlgorithm1(), new byte[16]);
        byte[] key = ByteUtils.mixWithSalt(new byte[] {1, 2, 3}, new byte[] {9}, new byte[] {0, 5});

        ReplyItem item = new ReplyItem(definition, "k1", "All fine", null, cipher, key);
        assertNotEquals("All fine", new String(item.text, StandardCharsets.UTF_8));

        AnswerKey answer = item.toAnswerKey(cipher, key);
        assertEquals("4/k1", answer.getKey());
        assertEquals("All fine", answer.answerText);
    }
}
