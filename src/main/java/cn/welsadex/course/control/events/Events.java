/*
 * Groups small static event classes that signal that something happened or carry a value to
 * whoever receives them. Marker classes such as LoginEvent or RefreshEvent have no fields, so the
 * class itself is the whole message. Most holder classes wrap one value or a pair, set in the
 * constructor and read through getters. ChangeHolder, ChangeRecord and ReactionHolder pair a
 * string with an enum that tells the receiver what kind of change to apply.
 */
package cn.welsadex.course.control.events;

import cn.welsadex.course.domain.entity.moment.homepage.MomentHomePage;
import cn.welsadex.course.domain.entity.user.BaseUser;

/**
 * 主要是一些事件触发使用
 */
public class Events {

    /**
     * This and the other field-less classes below carry no data. Receivers can tell them apart
     * only by their type.
     */
    public static class LoginEvent {
    }

    public static class LogoutEvent {
    }

    /**
     * The boolean is fixed at construction and has no setter, so a changed flag means posting a
     * new instance.
     */
    public static class FlagHolder {
        private boolean flag;

        public FlagHolder(boolean flag) {
            this.flag = flag;
        }

        public boolean getFlag() {
            return flag;
        }
    }

    public static class ClickEvent {
    }

    public static class ShareEvent {
    }


    public static class DismissEvent {
    }


    public static class ResumeEvent {
    }

    public static class PauseEvent {
    }

    public static class CancelEvent {
    }

    public static class ResultEvent {
    }

    public static class SuccessEvent {
    }

    public static class FailureEvent {
    }

    public static class StartEvent {
    }

    public static class StopEvent {
    }

    public static class ErrorEvent {
    }

    public static class RefreshEvent {
    }

    public static class ReloadEvent {
    }

    /**
     * Stores the BaseUser reference as given, without a copy or a null check.
     */
    public static class UserHolder {
        private BaseUser user;

        public UserHolder(BaseUser user) {
            this.user = user;
        }

        public BaseUser getUser() {
            return user;
        }
    }

    public static class KeyHolder {
        private String key;

        public KeyHolder(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Unlike the other holders, it has no constructor or getter. The public value field is
     * assigned and read directly, and is null until set.
     */
    public static class ValueHolder {
        public String value;
    }

    public static class TextHolder {
        private String text;

        public TextHolder(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public static class TitleHolder {
        private String title;

        public TitleHolder(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Both strings are fixed at construction. Which one is first is up to the sender and receiver.
     */
    public static class StringPairHolder {
        private String first;
        private String second;

        public StringPairHolder(String first, String second) {
            this.first = first;
            this.second = second;
        }

        public String getFirst() {
            return first;
        }

        public String getSecond() {
            return second;
        }
    }

    public static class ScrollEvent {
    }

    public static class CountHolder {
        private int count;

        public CountHolder(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }
    }

    /**
     * ChangeAction has the same constants as ChangeHolder.ChangeType, but the two are distinct
     * enum types, so a value of one cannot stand in for the other.
     */
    public static class ChangeRecord {
        public static enum ChangeAction {
            ADD, DELETE, REPLACE
        }

        private int count;
        private String value;
        private ChangeAction type;

        public ChangeRecord(String value, ChangeAction type) {
            this.value = value;
            this.type = type;
        }

        public String getValue() {
            return value;
        }

        public ChangeAction getType() {
            return type;
        }

        public int getCount() {
            return count;
        }
    }

    public static class ChangeHolder {
        public static enum ChangeType {ADD, DELETE, REPLACE}

        private String value;
        private ChangeType type;
        /**
         * Stays 0 when the two-argument constructor is used.
         */
        private int position;

        public ChangeHolder(String value, ChangeType type) {
            this.value = value;
            this.type = type;
        }

        /**
         * Also records a position, read back through getPosition.
         */
        public ChangeHolder(String value, ChangeType type, int position) {
            this.value = value;
            this.type = type;
            this.position = position;
        }

        public ChangeType getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        public int getPosition() {
            return position;
        }
    }

    public static class CountedLabel {
        private int count;
        private String label;

        public CountedLabel(int count, String label) {
            this.count = count;
            this.label = label;
        }

        public int getCount() {
            return count;
        }

        public String getLabel() {
            return label;
        }
    }

    public static class HomePageHolder {
        private MomentHomePage homePage;

        public HomePageHolder(MomentHomePage homePage) {
            this.homePage = homePage;
        }

        public MomentHomePage getHomePage() {
            return homePage;
        }
    }

    public static class ReactionHolder {
        public static enum ReactionType {LIKE, DISLIKE}

        private String value;
        private ReactionType type;

        /**
         * The id argument is stored as value and returned by getValue.
         */
        public ReactionHolder(String id, ReactionType type) {
            this.value = id;
            this.type = type;
        }

        public String getValue() {
            return value;
        }

        public ReactionType getType() {
            return type;
        }
    }

    /**
     * LabeledIndex and NamedPosition both pair a string with an int and differ only in their type
     * and getter names. This keeps them apart as separate event types.
     */
    public static class LabeledIndex {
        private String label;
        private int index;

        public LabeledIndex(String label, int index) {
            this.label = label;
            this.index = index;
        }

        public String getLabel() {
            return label;
        }

        public int getIndex() {
            return index;
        }
    }

    public static class NamedPosition {
        private String name;
        private int position;

        public NamedPosition(String name, int position) {
            this.name = name;
            this.position = position;
        }

        public String getName() {
            return name;
        }

        public int getPosition() {
            return position;
        }
    }
}
