/*
 * Tracks nested message handling in static state shared by all callers. push takes a pooled node
 * at the current depth, growing the pool when needed, and pop only lowers depth without clearing
 * the node, so the two must be paired. retain and release adjust every active node of a kind, and
 * release also lowers a node's stored position when the released position is at or before it.
 */
package com.melnodex.oldboy.message;

import com.melnodex.app.log.Logger;

import java.util.ArrayList;

/**
 * 消息堆栈。保存嵌套处理中每一层消息的类型、位置和引用计数。
 */
public class MessageStack {
    public static final class MessageNode {
        public int kind;
        /**
         * 该消息的位置索引
         */
        public int position;
        /**
         * 该消息的引用计数
         */
        public int refCount;
    }

    /**
     * 堆栈池中的节点
     */
    private static ArrayList<MessageNode> pool;
    private static final int INITIAL_POOL_SIZE = 2;
    /**
     * 堆栈的当前深度
     */
    private static int depth;

    static {
        depth = 0;
        pool = new ArrayList<MessageNode>(INITIAL_POOL_SIZE);
        for (int i = 0; i < INITIAL_POOL_SIZE; i++) {
            pool.add(new MessageNode());
        }
    }

    /**
     * When depth equals the pool size, as on a third nested push with two nodes, a new node is
     * appended and an error is logged with the new depth, 3; nodes are never removed, so later
     * pushes to that depth reuse it.
     */
    public static MessageNode push(int kind, int refCount) {
        MessageNode item = null;
        if (depth == pool.size()) {
            // 超出以前的预设
            item = new MessageNode();
            pool.add(item);
            Logger.error("MessageManager", "同步通知嵌套达到" + (depth + 1) + "层");
        } else {
            item = pool.get(depth);
        }
        item.kind = kind;
        item.position = 0;
        item.refCount = refCount;
        depth++;
        return item;
    }

    public static void pop() {
        // Leaves the node's fields as they are; the next push at this depth overwrites all three.
        depth--;
    }
    
    /**
     * 根据消息类型来设置引用，增加该类型所有消息的引用计数
     */
    public static void retain(int kind) {
        MessageNode item = null;
        for (int i = 0; i < depth; i++) {
            item = pool.get(i);
            if (item.kind == kind) {
                item.refCount++;
            }
        }
    }

    /**
     * Only nodes below depth are touched: a node at position 3 moves to 2 for a release at 2 and
     * stays at 3 for a release at 5, and its refCount drops either way.
     */
    public static void release(int kind, int position) {
        MessageNode item = null;
        for (int i = 0; i < depth; i++) {
            item = pool.get(i);
            if (item.kind == kind) {
                item.refCount--;
                if(position<=item.position) {
                    item.position--;
                }
            }
        }
    }
}
