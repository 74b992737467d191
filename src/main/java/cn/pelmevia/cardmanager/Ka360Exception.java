/*
 * Checked wrapper that keeps the original exception as its cause. The json and run factories build
 * identical instances, so callers cannot tell them apart by type.
 */
package cn.pelmevia.cardmanager;

/**
 * 应用异常: 包装解析(json)与运行/网络(run)中的异常
 */
public class Ka360Exception extends Exception {

	private static final long serialVersionUID = 3150243460851934373L;

	private Ka360Exception(Exception e) {
		super(e);
	}

	public static Ka360Exception json(Exception e) {
		return new Ka360Exception(e);
	}

	public static Ka360Exception run(Exception e) {
		return new Ka360Exception(e);
	}
}
