/*
 * Holds a list of ConnectionData and flattens their questions, answers and events into combined
 * arrays and a Vector. These are rebuilt on construction and on each addConnection. The
 * index-based getters read the flattened copies, while the by-connection methods ask the
 * connection directly.
 */
import java.util.Vector;

public class ScanData {

  /**
   * Changes made through getConnection() bypass the rebuild, so the combined arrays keep their old
   * contents until addConnection runs.
   */
  private Vector connections;
  private Question[] allQuestions;
  private Answer[] allAnswers;
  private Vector eventsVector;

  public ScanData(Vector connections) {
    this.connections = connections;
    fillQuestionsAndAnswers();
    fillEvents();
  }

  /**
   * Returns null for any index outside the array.
   */
  public Answer GetAnswerAt(int index) {
    if (index < allAnswers.length && index >= 0) {
      return allAnswers[index];
    }
    return null;
  }

  public Answer[] GetAnswersByConnection(ConnectionData connection) {
    Question[] q = GetQuestionsByConnection(connection);
    Answer[] a = new Answer[q.length];
    for (int i = 0; i < q.length; i++) {
      a[i] = q[i].getAnswer();
    }
    return a;
  }

  public int GetConnectionCount() {
    return connections.size();
  }

  /**
   * Only the upper bound is checked; a negative index throws ArrayIndexOutOfBoundsException.
   */
  public Question GetQuestionAt(int index) {
    if (index >= allQuestions.length) {
      return null;
    }
    return allQuestions[index];
  }

  public Question[] GetQuestionsByConnection(ConnectionData connection) {
    return connection.getQuestions();
  }

  public Question[] GetQuestionsByConnectionIndex(int index) {
    return GetQuestionsByConnection(getConnections()[index]);
  }

  public void addConnection(ConnectionData connection) {
    connections.addElement(connection);
    fillQuestionsAndAnswers();
    fillEvents();
  }

  public void fillEvents() {
    ConnectionData[] conn = getConnections();
    eventsVector = new Vector();
    for(int i=0;i<conn.length;i++){
      for(int j=0;j<conn[i].getEventVector().size();j++){
        eventsVector.addElement(conn[i].getEventVector().elementAt(j));
      }
    }
  }

  /**
   * Concatenates questions in connection order. Example: connections with 3 and 2 questions give 5
   * entries, 0-2 from the first and 3-4 from the second. Each answer is taken from its question at
   * fill time.
   */
  private void fillQuestionsAndAnswers() {
    ConnectionData[] data = getConnections();
    // The inner arrays are placeholders, replaced in the loop below.
    Question[][] q = new Question[data.length][0];
    for (int i = 0; i < data.length; i++) {
      q[i] = data[i].getQuestions();
    }
    // total number of questions over all connections
    int total = 0;
    for (int i = 0; i < q.length; i++) {
      total += q[i].length;
    }
    allQuestions = new Question[total];
    allAnswers = new Answer[total];
    int count = 0;
    for (int i = 0; i < data.length; i++) {
      for (int j = 0; j < q[i].length; j++) {
        allQuestions[count] = q[i][j];
        allAnswers[count] = allQuestions[count].getAnswer();
        count += 1;
      }
    }
  }

  public Answer[] getAllAnswers() {
    return allAnswers;
  }

  public Vector getAllEvents() {
    return eventsVector;
  }

  public Question[] getAllQuestions() {
    return allQuestions;
  }

  public int getAnswerCount() {
    return allAnswers.length;
  }

  public Answer[] getAnswersByConnectionIndex(int index) {
    return GetAnswersByConnection(getConnections()[index]);
  }

  public Vector getConnection() {
    return connections;
  }

  public ConnectionData getConnectionAt(int index) {
    return (ConnectionData) connections.elementAt(index);
  }

  /**
   * A new array on each call, a snapshot of the Vector's current order.
   */
  public ConnectionData[] getConnections() {
    ConnectionData[] connectionArray = new ConnectionData[(connections.
        size())];

    for (int i = 0; i < (connections.size()); i++) {
      connectionArray[i] = (ConnectionData) connections.elementAt(i);
    }
    return connectionArray;
  }
}
