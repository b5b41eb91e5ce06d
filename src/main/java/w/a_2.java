/*
 * Holds one sparse row of float coefficients keyed by variable id on behalf of a b_2 owner.
 * Entries form a singly linked list threaded through the parallel arrays variableIds, values and
 * nextIndices, starting at head and kept in ascending id order. Freed slots are marked -1 and
 * reused, and the arrays double when no slot is free. Coefficients below epsilon in magnitude are
 * dropped, and each insertion or removal adjusts the variable's u counter and calls b or g on it
 * with the owner.
 */
package w;

import java.util.Arrays;

public class a_2 implements b_2.a_2 {
  /**
   * Values strictly between -0.001 and 0.001 count as zero in c.
   */
  private static float epsilon = 0.001f;
  private final b_2 owner;
  protected final c_2 c;
  /**
   * head is the first list node, or -1 when the row is empty; tail is the last slot used by
   * appending, or a freed slot to reuse once isFull is set.
   */
  private int head = -1;
  private int tail = -1;
  /**
   * Number of live entries; every traversal stops after a nodes as well as at -1.
   */
  int a = 0;
  private int capacity = 8;
  private i_2 candidateVariable = null;
  private int[] variableIds = new int[capacity];
  private int[] nextIndices = new int[capacity];
  private float[] values = new float[capacity];
  private boolean isFull = false;

  a_2(b_2 owner, c_2 cache) {
    this.owner = owner;
    this.c = cache;
  }

  @Override
  public final float a(i_2 variable) {
    int idx = head;
    for (int i = 0; idx != -1 && i < a; i++) {
      if (variableIds[idx] == variable.c) {
        return values[idx];
      }
      idx = nextIndices[idx];
    }
    return 0.0f;
  }

  /**
   * Unlinks the entry and marks its slot -1. When the arrays have already filled, it points tail
   * at that slot so the next insertion reuses it. Returns the removed coefficient, or 0 when the
   * variable is absent.
   */
  @Override
  public final float b(i_2 variable, boolean removeFromDefinition) {
    if (candidateVariable == variable) {
      candidateVariable = null;
    }
    if (head == -1) {
      return 0.0f;
    }

    int idx = head;
    int previousIdx = -1;
    for (int i = 0; idx != -1 && i < a; i++) {
      if (variableIds[idx] == variable.c) {
        if (idx == head) {
          head = nextIndices[idx];
        } else {
          nextIndices[previousIdx] = nextIndices[idx];
        }
        if (removeFromDefinition) {
          variable.g(owner);
        }
        variable.u--;
        a--;
        variableIds[idx] = -1;
        if (isFull) {
          tail = idx;
        }
        return values[idx];
      }
      previousIdx = idx;
      idx = nextIndices[idx];
    }
    return 0.0f;
  }

  /**
   * Adds value to the variable's coefficient, and a sum inside epsilon removes the entry: 0.5 plus
   * -0.4995 gives 0.0005, which becomes 0 and unlinks the node.
   */
  @Override
  public void c(i_2 variable, float value, boolean removeFromEquation) {
    if (value > -epsilon && value < epsilon) {
      return;
    }

    if (head == -1) {
      head = 0;
      values[head] = value;
      variableIds[head] = variable.c;
      nextIndices[head] = -1;
      variable.u++;
      variable.b(owner);
      a++;
      if (!isFull) {
        tail++;
        if (tail >= variableIds.length) {
          isFull = true;
          tail = variableIds.length - 1;
        }
      }
    } else {
      int idx = head;
      int previousIdx = -1;

      for (int i = 0; idx != -1 && i < a; i++) {
        if (variableIds[idx] == variable.c) {
          float newValue = values[idx] + value;
          if (newValue > -epsilon && newValue < epsilon) {
            newValue = 0;
          }
          values[idx] = newValue;
          if (newValue == 0) {
            if (idx == head) {
              head = nextIndices[idx];
            } else {
              nextIndices[previousIdx] = nextIndices[idx];
            }
            if (removeFromEquation) {
              variable.g(owner);
            }
            if (isFull) {
              tail = idx;
            }
            variable.u--;
            a--;
          }
          return;
        }
        // Because the list is sorted, previousIdx ends as the last node with a smaller id, so the
        // new node goes right after it and the order holds.
        if (variableIds[idx] < variable.c) {
          previousIdx = idx;
        }
        idx = nextIndices[idx];
      }

      // Slot choice: while the arrays have not filled, use the next append position. Once full,
      // use a freed tail slot, else the first -1 slot if fewer than capacity entries are live,
      // else a new slot past the end.
      int arrayIndex = tail + 1;

      // can we just keep appending ?
      if (!isFull) {
        arrayIndex = tail + 1;
      } else {
        if (variableIds[tail] == -1) {
          arrayIndex = tail;
        } else {
          arrayIndex = variableIds.length;
        }
      }

      if (arrayIndex >= variableIds.length) {
        if (a < variableIds.length) {
          for (int i = 0; i < variableIds.length; i++) {
            if (variableIds[i] == -1) {
              arrayIndex = i;
              break;
            }
          }
        }
      }

      // Growth: with all 8 slots used, the arrays are copied to 16, the entry goes to slot 8, and
      // tail moves from 7 to 8.
      if (arrayIndex >= variableIds.length) {
        arrayIndex = variableIds.length;
        capacity *= 2;
        isFull = false;
        tail = arrayIndex - 1;
        this.values = Arrays.copyOf(this.values, capacity);
        this.variableIds = Arrays.copyOf(this.variableIds, capacity);
        this.nextIndices = Arrays.copyOf(this.nextIndices, capacity);
      }

      this.variableIds[arrayIndex] = variable.c;
      values[arrayIndex] = value;
      if (previousIdx != -1) {
        nextIndices[arrayIndex] = nextIndices[previousIdx];
        nextIndices[previousIdx] = arrayIndex;
      } else {
        nextIndices[arrayIndex] = head;
        head = arrayIndex;
      }
      variable.u++;
      variable.b(owner);
      a++;
      if (!isFull) {
        tail++;
      }
      if (tail >= variableIds.length) {
        isFull = true;
        tail = variableIds.length - 1;
      }
    }
  }

  /**
   * Calls g on each listed variable found in c.d, then empties the list by resetting the indices.
   * Array contents are left to be overwritten later, and u counters are not changed.
   */
  @Override
  public final void clear() {
    int idx = head;
    for (int i = 0; idx != -1 && i < a; i++) {
      i_2 variable = c.d[variableIds[idx]];
      if (variable != null) {
        variable.g(owner);
      }
      idx = nextIndices[idx];
    }
    head = -1;
    tail = -1;
    isFull = false;
    a = 0;
  }

  @Override
  public boolean d(i_2 variable) {
    int idx = head;
    if (idx == -1) {
      return false;
    }
    for (int i = 0; idx != -1 && i < a; i++) {
      if (variableIds[idx] == variable.c) {
        return true;
      }
      idx = nextIndices[idx];
    }
    return false;
  }

  @Override
  public int e() {
    return a;
  }

  /**
   * Walks from head to the index-th node, so each lookup costs time linear in index; returns null
   * past the end.
   */
  @Override
  public i_2 f(int index) {
    int i = 0;
    int idx = head;
    while (idx != -1 && i < a) {
      if (i == index) {
        return c.d[variableIds[idx]];
      }
      idx = nextIndices[idx];
      i++;
    }
    return null;
  }

  @Override
  public void g() {
    int idx = head;
    for (int i = 0; idx != -1 && i < a; i++) {
      values[idx] *= -1.0f;
      idx = nextIndices[idx];
    }
  }

  @Override
  public float h(int index) {
    int i = 0;
    int idx = head;
    while (idx != -1 && i < a) {
      if (i == index) {
        return values[idx];
      }
      idx = nextIndices[idx];
      i++;
    }
    return 0.0f;
  }

  /**
   * Unlike c, this replaces the coefficient with no epsilon test. Exactly 0 removes the entry
   * through b, and an existing entry is overwritten without touching u.
   */
  @Override
  public final void i(i_2 variable, float value) {
    if (value == 0) {
      b(variable, true);
      return;
    }

    if (head == -1) {
      head = 0;
      values[head] = value;
      variableIds[head] = variable.c;
      nextIndices[head] = -1;
      variable.u++;
      variable.b(owner);
      a++;
      if (!isFull) {
        tail++;
        if (tail >= variableIds.length) {
          isFull = true;
          tail = variableIds.length - 1;
        }
      }
      return;
    }

    int idx = head;
    int previousIdx = -1;

    for (int i = 0; idx != -1 && i < a; i++) {
      if (variableIds[idx] == variable.c) {
        values[idx] = value;
        return;
      }
      if (variableIds[idx] < variable.c) {
        previousIdx = idx;
      }
      idx = nextIndices[idx];
    }

    int arrayIndex = tail + 1;

    // can we just keep appending ?
    if (!isFull) {
      arrayIndex = tail + 1;
    } else {
      if (variableIds[tail] == -1) {
        arrayIndex = tail;
      } else {
        arrayIndex = variableIds.length;
      }
    }

    if (arrayIndex >= variableIds.length) {
      if (a < variableIds.length) {
        for (int i = 0; i < variableIds.length; i++) {
          if (variableIds[i] == -1) {
            arrayIndex = i;
            break;
          }
        }
      }
    }

    if (arrayIndex >= variableIds.length) {
      arrayIndex = variableIds.length;
      capacity *= 2;
      isFull = false;
      tail = arrayIndex - 1;
      this.values = Arrays.copyOf(this.values, capacity);
      this.variableIds = Arrays.copyOf(this.variableIds, capacity);
      this.nextIndices = Arrays.copyOf(this.nextIndices, capacity);
    }

    this.variableIds[arrayIndex] = variable.c;
    values[arrayIndex] = value;
    if (previousIdx != -1) {
      nextIndices[arrayIndex] = nextIndices[previousIdx];
      nextIndices[previousIdx] = arrayIndex;
    } else {
      nextIndices[arrayIndex] = head;
      head = arrayIndex;
    }
    variable.u++;
    variable.b(owner);
    a++;
    if (!isFull) {
      tail++;
    }
    // Besides tail reaching the end, a count of live entries equal to the array length also sets
    // isFull.
    if (a >= variableIds.length) {
      isFull = true;
    }
    if (tail >= variableIds.length) {
      isFull = true;
      tail = variableIds.length - 1;
    }
  }

  /**
   * Replaces definition.a in this row with definition's own row, scaled by definition.a's
   * coefficient here. Example: with 2 for definition.a and definition.e holding 3 for y and -1 for
   * z, the entry is removed, c adds 6 to y and -2 to z, and 2 is returned.
   */
  @Override
  public float j(b_2 definition, boolean removeFromDefinition) {
    float value = a(definition.a);
    b(definition.a, removeFromDefinition);
    b_2.a_2 definitionVariables = definition.e;
    int vars = definitionVariables.e();
    for (int i = 0; i < vars; i++) {
      i_2 variable = definitionVariables.f(i);
      float amount = definitionVariables.a(variable);
      c(variable, amount * value, removeFromDefinition);
    }
    return value;
  }

  /**
   * value must be nonzero, or the row fills with infinities or NaN.
   */
  @Override
  public void k(float value) {
    int idx = head;
    for (int i = 0; idx != -1 && i < a; i++) {
      values[idx] /= value;
      idx = nextIndices[idx];
    }
  }

  /**
   * Each entry prints as " -> value : variable" in list order.
   */
  @Override
  public String toString() {
    String result = "";
    int idx = head;
    for (int i = 0; idx != -1 && i < a; i++) {
      result += " -> ";
      result += values[idx] + " : ";
      result += c.d[variableIds[idx]];
      idx = nextIndices[idx];
    }
    return result;
  }
}
