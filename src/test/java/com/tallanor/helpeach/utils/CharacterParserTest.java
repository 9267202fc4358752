package com.tallanor.helpeach.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The pinyin and initials CityDao files the cities under. */
public class CharacterParserTest {

    @Test
    public void pinyinAndInitials() {
        CharacterParser cp = CharacterParser.getInstance();
        // getSelling gives toneless pinyin; getShortSelling gives one initial per character.
        assertEquals("beijing", cp.getSelling("北京"));
        assertEquals("bj", cp.getShortSelling("北京"));
        // A word pinyin4j knows picks the reading of its characters.
        assertEquals("chongqing", cp.getSelling("重庆"));
        assertEquals("cq", cp.getShortSelling("重庆"));
        assertEquals("xiamen", cp.getSelling("厦门"));
        // ü is written v; other characters pass through.
        assertEquals("lvliang", cp.getSelling("吕梁"));
        // Latin letters, digits and spaces pass through unchanged in both forms.
        assertEquals("Acheng1 x", cp.getSelling("A城1 x"));
        assertEquals("Ac1 x", cp.getShortSelling("A城1 x"));
        // Empty input gives empty output.
        assertEquals("", cp.getSelling(""));
    }
}
