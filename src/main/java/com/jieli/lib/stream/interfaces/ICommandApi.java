package com.jieli.lib.stream.interfaces;

/**
 * 连接的Socket客户端接口
 */
public interface ICommandApi {

    /**
     * 创建客户端
     * @param ip 服务器地址IP
     * @param port 服务器端口
     */
    void createClient(String ip, int port);

    /**
     * 关闭客户端
     */
    void closeClient();

    /**
     * 发送Socket命令
     * @param commandNumber 命令编号
     * @param subCommandNumber 子命令编号
     * @param commandParam 命令参数
     */
    void sendCommand(String commandNumber, String subCommandNumber, String... commandParam);
}
