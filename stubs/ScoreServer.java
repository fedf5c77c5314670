// 代役 (stand-in): ゲームの Web サーバ。127.0.0.1 だけで待ち、フォルダ (クラスとデータ) を
// document base として配り、スコア CGI cgi/addScoreFL.cgi に本当の順位を答える。
// スコアの " が生のまま届くので、リクエスト行は ServerSocket から読む。
// 使い方: java -cp target/classes ScoreServer <port> <folder>
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ScoreServer extends Thread {
	public ServerSocket ss;
	private File folder;
	// コース番号ごとに、名前とタイム (1/100 秒)
	private Map<String, Map<String, Integer>> ranking = new HashMap<>();

	public static void main(String[] args) throws Exception {
		new ScoreServer(Integer.parseInt(args[0]), new File(args[1])).start();
	}

	public ScoreServer(int port, File dir) throws Exception {
		ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		folder = dir;
	}

	public void run() {
		while (!ss.isClosed()) {
			try (Socket s = ss.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
				String path = in.readLine().split(" ")[1].substring(1);
				while (!in.readLine().isEmpty()) {
				}
				OutputStream out = s.getOutputStream();
				byte body[];
				String head = "HTTP/1.0 200 OK\r\n";
				if (path.startsWith("cgi/addScoreFL.cgi?")) {
					body = (addScore(path.substring(path.indexOf('?') + 1)) + "\n").getBytes();
				} else if (new File(folder, path).isFile()) {
					body = Files.readAllBytes(new File(folder, path).toPath());
				} else {
					body = new byte[0];
					head = "HTTP/1.0 404 Not Found\r\n";
				}
				out.write((head + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes());
				out.write(body);
			} catch (Exception e) {
				System.out.println("ScoreServer: " + e);
			}
		}
	}

	// 名前にこのタイム以下の記録があれば 0、なければ記録して順位 (1 が一番、100 より下はランク外)
	synchronized int addScore(String query) {
		Map<String, String> q = new HashMap<>();
		for (String kv : query.split("&")) {
			String p[] = kv.split("=", 2);
			q.put(p[0], p.length > 1 ? p[1] : "");
		}
		// m'ss"hh (" や ' が %xx で来ても数字だけ読む)
		String t[] = q.get("score").replaceAll("%[0-9A-Fa-f]{2}|\\D", " ").trim().split(" +");
		int time = (Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1])) * 100 + Integer.parseInt(t[2]);
		Map<String, Integer> list = ranking.computeIfAbsent(q.get("no"), k -> new HashMap<>());
		String name = q.get("name");
		if (list.containsKey(name) && list.get(name) <= time) return 0;
		list.put(name, time);
		int rank = 1;
		for (Map.Entry<String, Integer> e : list.entrySet()) {
			if (!e.getKey().equals(name) && e.getValue() <= time) rank++;
		}
		return rank;
	}
}
