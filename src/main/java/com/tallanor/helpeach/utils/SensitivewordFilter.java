package com.tallanor.helpeach.utils;

import android.content.Context;

import com.tallanor.helpeach.database.dao.SensitiveWordsDao;
import com.tallanor.helpeach.database.model.SensitiveWord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the sensitive words that SensitiveWordsDao holds in a text, walking a tree of the words'
 * characters from each position of the text. matchType 1 stops at the shortest word that matches
 * there, 2 goes on to the longest.
 */
public class SensitivewordFilter {

    private static final int MIN_MATCH_TYPE = 1;

    private static SensitivewordFilter instance;

    private Node root = new Node();

    private SensitivewordFilter() {
    }

    /**
     * The filter over the words stored now (the list is read again on each call, so words loaded
     * after the first call count too).
     */
    public static synchronized SensitivewordFilter getInstance(Context context) {
        // getInstance is synchronized so two callers cannot create two instances.
        if (instance == null) {
            instance = new SensitivewordFilter();
        }
        // A null DAO leaves an empty tree, which matches nothing.
        SensitiveWordsDao dao = SensitiveWordsDao.getInstance(context);
        instance.load(dao == null ? null : dao.quereyAllSensitiveWord());
        return instance;
    }

    private void load(List<SensitiveWord> words) {
        // The tree is built in a local and assigned to root only once it is complete.
        Node tree = new Node();
        if (words != null) {
            for (SensitiveWord word : words) {
                // Words are trimmed, and null or blank ones are skipped, so spaces around a stored
                // word never have to match.
                String text = word.getWord() == null ? "" : word.getWord().trim();
                if (text.length() == 0) {
                    continue;
                }
                Node node = tree;
                for (int i = 0; i < text.length(); i++) {
                    Node next = node.children.get(text.charAt(i));
                    if (next == null) {
                        next = new Node();
                        node.children.put(text.charAt(i), next);
                    }
                    node = next;
                }
                // A word that is a prefix of another, such as "ab" and "abc", shares its path and
                // only marks its own last node. A duplicate word just marks the same node again.
                node.end = true;
            }
        }
        root = tree;
    }

    /**
     * This uses matchType 1. For a yes/no answer the shortest and the longest match give the same
     * result.
     */
    public boolean isContaintSensitiveWord(String txt) {
        return isContaintSensitiveWord(txt, MIN_MATCH_TYPE);
    }

    public boolean isContaintSensitiveWord(String txt, int matchType) {
        if (txt == null) {
            return false;
        }
        // Every start position is tried, so a word inside other text is found: "xabx" contains
        // "ab".
        for (int i = 0; i < txt.length(); i++) {
            if (checkSensitiveWord(txt, i, matchType) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The length of the sensitive word that starts at beginIndex, 0 when none does.
     */
    private int checkSensitiveWord(String txt, int beginIndex, int matchType) {
        // matched keeps the longest word end passed so far. With matchType 2 and the words "ab"
        // and "abcd", the text "abcx" still gives 2 when "abcd" fails at "x".
        int matched = 0;
        Node node = root;
        for (int i = beginIndex; i < txt.length(); i++) {
            node = node.children.get(txt.charAt(i));
            if (node == null) {
                break;
            }
            if (node.end) {
                matched = i - beginIndex + 1;
                if (matchType == MIN_MATCH_TYPE) {
                    break;
                }
            }
        }
        return matched;
    }

    private static class Node {
        final Map<Character, Node> children = new HashMap<Character, Node>();
        boolean end;
    }
}
