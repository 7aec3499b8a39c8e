/*
 * Fixed-capacity queue of ints kept in an array. push appends at the tail while there is room, and
 * removeValue drops the head only when it equals the given value, shifting the rest forward. Both
 * return 0 on success and 1 on refusal.
 */
package BrivaVex;

class IntQueue {

	private int capacity = 128;
	private int[] items = null;

	private int count = 0;
	private int mode = 0;

	public QueueListener listener;

	public QueueContext context = null;

	IntQueue() {
		items = new int[capacity];
	}

	public int push(int val) {
		if (count < capacity) {
			items[count] = val;
			count++;
			return 0;
		}

		return 1;
	}

	public int removeValue(int val) {
		if (count > 0) {
			if (items[0] == val) {
				for (int i = 1; i < count; i++) {
					items[i - 1] = items[i];
				}

				count--;
				return 0;
			}

		}
		return 1;
	}

	int peek() {
		if (count > 0) {
			// -1 is returned for an empty queue.
			return items[0];
		} else
			return -1;
	}

	boolean isFull() {
		return (count == capacity);
	}

	/**
	 * @return the count
	 */
	int size() {
		return count;
	}

	/**
	 * @return the mode
	 */
	int getMode() {
		return mode;
	}

	/**
	 * @param mode
	 *            the mode to set
	 */
	int setMode(int mode) {
		this.mode = mode;
		return 0;
	}

	/**
	 * @param capacity
	 *            the capacity to set
	 */
	int setCapacity(int capacity) {
		this.capacity = capacity;
		// The array only grows; a smaller capacity keeps the existing array.
		if (capacity > items.length) items = java.util.Arrays.copyOf(items, capacity);
		return 0;
	}
}
