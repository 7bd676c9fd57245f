/*
 * Builds a tree of named nodes and renders it as indented text, one "|-name" line per node in
 * depth-first order. addNode records each child's parent and last-child flag, and toString reads
 * them to draw vertical bars under ancestors that still have siblings below.
 */
package kz.belderio.logs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LogTreeFormatter {

	private Node nodeRoot;
	private int iPadding = 6;

	public LogTreeFormatter(String sName) {
		nodeRoot = new Node(sName);
	}
	public LogTreeFormatter(String sName, int iPadding) {
		nodeRoot = new Node(sName);
		this.iPadding = iPadding;
	}
	
	public Node getRoot() {
		return nodeRoot;
	}
	
	public String toString() {
		StringBuilder sbResult = new StringBuilder();
		sbResult.append(printNode(0, nodeRoot));
		return sbResult.toString();
	}
	/**
	 * Builds the padding right to left, moving up one parent every iPadding columns. With padding
	 * 6, a node at offset 12 gets a bar at column 6 when its parent is not last, and spaces
	 * otherwise.
	 */
	private StringBuilder printNode(int offset, Node node) {
		StringBuilder sb = new StringBuilder();
		Node nodeParent = node.parent;
		for(int f=0; f<offset; f++) {
			if(f>0 && f%iPadding==0) {
				if(nodeParent.last) {
					sb.insert(0, " ");
				} else {
					sb.insert(1, "|");
				}
				nodeParent = nodeParent.parent;
			} else {
				sb.insert(0, " ");
			}
		}
		sb.append("|-"+node.getName()+"\n");
		for(Iterator<Node> it = node.getChildren().iterator(); it.hasNext();) {
			Node nodeChild = it.next();
			sb.append(printNode(offset+iPadding, nodeChild));
		}
		return sb;
	}
	
	public class Node {
		private final List<Node> children = new ArrayList<Node>();
		private final String name;
		private Node parent = null;
		private boolean last = true;
		
		public Node(String name) {
			this.name = name;
		}

		public Node addNode(Number nName) {
			return addNode(""+nName);
		}
		/**
		 * Clears the last flag of every earlier sibling, so only the newest child counts as last.
		 */
		public Node addNode(String sName) {
			Node node = new Node(sName);
			node.parent = this;
			for(Node nodeChild : children) {
				nodeChild.last = false;
			}
			children.add(node);
			return node;
		}
		
		public List<Node> getChildren() {
			return children;
		}
		public String getName() {
			return name;
		}
		
	}

	
}
